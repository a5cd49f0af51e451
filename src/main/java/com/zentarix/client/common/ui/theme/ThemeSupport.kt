package com.zentarix.client.common.ui.theme

import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.zentarix.client.common.R

/** The app's light colours, used where no theme has provided colours yet. */
fun lightThemeColors(): ThemeColors = ThemeColors(
    primary = Color(0xFF1E88E5),
    primaryVariant = Color(0xFF1565C0),
    secondary = Color(0xFF1E88E5),
    secondaryVariant = Color(0xFF1565C0),
    background = Color(0xFFFFFFFF),
    backgroundVariant = Color(0xFFF2F3F5),
    surface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFF2F3F5),
    overlay = Color(0x99000000),
    error = Color(0xFFE53935),
    success = Color(0xFF43A047),
    outline = Color(0xFFB0B6BE),
    onPrimary = Color(0xFFFFFFFF),
    variantOnPrimary = Color(0xB3FFFFFF),
    onSecondary = Color(0xFFFFFFFF),
    variantOnSecondary = Color(0xB3FFFFFF),
    onBackground = Color(0xFF1F2329),
    variantOnBackground = Color(0xFF6B7380),
    onSurface = Color(0xFF1F2329),
    variantOnSurface = Color(0xFF6B7380),
    onOverlay = Color(0xFFFFFFFF),
    variantOnOverlay = Color(0xB3FFFFFF),
    onError = Color(0xFFFFFFFF),
    onSuccess = Color(0xFFFFFFFF),
    isLight = true,
)

/** The theme colours of the composition (ClientTheme provides them). */
val LocalThemeColors = staticCompositionLocalOf { lightThemeColors() }

/** The Material colours the theme colours stand for. */
fun ThemeColors.toMaterialColors(): Colors = Colors(
    primary = primary,
    primaryVariant = primaryVariant,
    secondary = secondary,
    secondaryVariant = secondaryVariant,
    background = background,
    surface = surface,
    error = error,
    onPrimary = onPrimary,
    onSecondary = onSecondary,
    onBackground = onBackground,
    onSurface = onSurface,
    onError = onError,
    isLight = isLight,
)

/** Copies every colour of other into this instance (its observers see the change). */
fun ThemeColors.updateColorsFrom(other: ThemeColors) {
    primary = other.primary
    primaryVariant = other.primaryVariant
    secondary = other.secondary
    secondaryVariant = other.secondaryVariant
    background = other.background
    backgroundVariant = other.backgroundVariant
    surface = other.surface
    surfaceVariant = other.surfaceVariant
    overlay = other.overlay
    error = other.error
    success = other.success
    outline = other.outline
    onPrimary = other.onPrimary
    variantOnPrimary = other.variantOnPrimary
    onSecondary = other.onSecondary
    variantOnSecondary = other.variantOnSecondary
    onBackground = other.onBackground
    variantOnBackground = other.variantOnBackground
    onSurface = other.onSurface
    variantOnSurface = other.variantOnSurface
    onOverlay = other.onOverlay
    variantOnOverlay = other.variantOnOverlay
    onError = other.onError
    onSuccess = other.onSuccess
    isLight = other.isLight
}

/** The content colour that goes on background, or Unspecified when it is not a theme colour. */
fun ThemeColors.contentColorFor(background: Color): Color = when (background) {
    primary, primaryVariant -> onPrimary
    secondary, secondaryVariant -> onSecondary
    this.background, backgroundVariant -> onBackground
    surface, surfaceVariant -> onSurface
    overlay -> onOverlay
    error -> onError
    success -> onSuccess
    else -> Color.Unspecified
}

/** The secondary (variant) content colour that goes on background, or Unspecified. */
fun ThemeColors.contentColorVariantFor(background: Color): Color = when (background) {
    primary, primaryVariant -> variantOnPrimary
    secondary, secondaryVariant -> variantOnSecondary
    this.background, backgroundVariant -> variantOnBackground
    surface, surfaceVariant -> variantOnSurface
    overlay -> variantOnOverlay
    else -> Color.Unspecified
}

@Composable
@ReadOnlyComposable
fun contentColorFor(background: Color): Color =
    AppTheme.colors.contentColorFor(background).takeOrElse { LocalContentColor.current }

@Composable
@ReadOnlyComposable
fun contentColorVariantFor(background: Color): Color =
    AppTheme.colors.contentColorVariantFor(background).takeOrElse { LocalContentColor.current }

@Composable
@ReadOnlyComposable
fun currentContentColorFor(background: Color): Color = contentColorFor(background)

/** Text selection colours derived from the theme colours. */
val ThemeColors.textSelectionColors: TextSelectionColors
    @Composable get() = rememberTextSelectionColors(this)

/** The app's dark colours, used when the device is in night mode. */
fun darkThemeColors(): ThemeColors = ThemeColors(
    primary = Color(0xFF42A5F5),
    primaryVariant = Color(0xFF1E88E5),
    secondary = Color(0xFF42A5F5),
    secondaryVariant = Color(0xFF1E88E5),
    background = Color(0xFF121417),
    backgroundVariant = Color(0xFF1E2126),
    surface = Color(0xFF1E2126),
    surfaceVariant = Color(0xFF2A2E35),
    overlay = Color(0x99000000),
    error = Color(0xFFEF5350),
    success = Color(0xFF66BB6A),
    outline = Color(0xFF4A505A),
    onPrimary = Color(0xFFFFFFFF),
    variantOnPrimary = Color(0xB3FFFFFF),
    onSecondary = Color(0xFFFFFFFF),
    variantOnSecondary = Color(0xB3FFFFFF),
    onBackground = Color(0xFFE8EAED),
    variantOnBackground = Color(0xFF9AA0A8),
    onSurface = Color(0xFFE8EAED),
    variantOnSurface = Color(0xFF9AA0A8),
    onOverlay = Color(0xFFFFFFFF),
    variantOnOverlay = Color(0xB3FFFFFF),
    onError = Color(0xFFFFFFFF),
    onSuccess = Color(0xFFFFFFFF),
    isLight = false,
)

/** The variant content colour of the enclosing container (the top app bar provides it). */
val LocalZentarixContentColor = compositionLocalOf { Color.Unspecified }

/** The icon colour of the enclosing content (ClientThemeAdapter provides it). */
val LocalIconColor = compositionLocalOf { Color.Unspecified }

/**
 * The theme colours as the app's components read them: isPrimary tells whether bars and buttons
 * take the primary colour (light theme) or stay on the surface (dark theme).
 */
class AppColors(private val colors: ThemeColors) {
    val isPrimary: Boolean get() = colors.isLight
    val primary: Color get() = colors.primary
    val primarySurface: Color get() = if (isPrimary) colors.primary else colors.surface
    val surface: Color get() = colors.surface
    val onSurface: Color get() = colors.onSurface
}

/** The colours icons are tinted with. */
class IconColors(val tint: Color)

/** The light theme of a gray screen (the sign-in ones): its gray bar and white controls need it. */
fun grayThemeColors(): ThemeColors =
    darkThemeColors().copy(primary = Color(0xFF2196F3), background = Color(0xFF3A3F47), surface = Color(0xFF3A3F47), isLight = true)

/**
 * The app theme for Compose screens; themeColors replaces the theme's colours (banners use it). An
 * activity whose theme sets grayScreen is drawn gray in the light theme.
 */
@Composable
fun ZentarixTheme(themeColors: ThemeColors? = null, content: @Composable () -> Unit) {
    val context = LocalContext.current
    val gray = remember(context) { context.obtainStyledAttributes(intArrayOf(R.attr.grayScreen)).run { getBoolean(0, false).also { recycle() } } }
    val colors = themeColors ?: if (isSystemInDarkTheme()) darkThemeColors() else if (gray) grayThemeColors() else lightThemeColors()
    ClientTheme(colors = colors, typography = getTypography(), content = content)
}

// Other names the screens give the theme's text styles.
val Typography.body: TextStyle get() = body1
val Typography.base: TextStyle get() = body1
val Typography.value: TextStyle get() = body1
val Typography.textRegular: TextStyle get() = body1
val Typography.title: TextStyle get() = h6
val Typography.titleTextStyle: TextStyle get() = h6
val Typography.subtitle: TextStyle get() = subtitle1
val Typography.section: TextStyle get() = subtitle2
val Typography.label: TextStyle get() = body2
val Typography.captionMedium: TextStyle get() = caption.copy(fontWeight = FontWeight.Medium)
