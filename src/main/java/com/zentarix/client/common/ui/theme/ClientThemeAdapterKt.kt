/*
 * Bridges the Android theme into Compose. obtainThemeParameters reads each ZentarixTheme color
 * attribute and the isLightTheme flag from a context into ThemeColors and AppSpecificColors.
 * ClientThemeAdapter keeps that result for as long as the context's theme stays the same and
 * passes it to ClientTheme. Any color attribute the theme leaves unset becomes Color.Unspecified
 * instead of raising an error. The styled attribute array is recycled only after both color sets
 * have been built from it.
 */
package com.zentarix.client.common.ui.theme

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.StyleableRes
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.res.getColorOrThrow
import com.zentarix.client.common.R

/**
 * Reads the ZentarixTheme attributes from the context's theme and passes them to ClientTheme.
 * Content gets textPrimary as its default content color and iconPrimary as its icon color.
 */
@Composable
fun ClientThemeAdapter(
    context: Context = LocalContext.current,
    content: @Composable () -> Unit
) {
    val theme = context.theme
    // Theme attributes are read again only when the context theme changes
    val themeParameters = remember(theme) {
        obtainThemeParameters(context)
    }

    ClientTheme(
        colors = themeParameters.colors,
        specificColors = themeParameters.specificColors
    ) {
        // This sits inside ClientTheme's content lambda, so both AppTheme.colors reads happen
        // below the composition locals that ClientTheme provides, not above them.
        CompositionLocalProvider(
            LocalContentColor provides AppTheme.colors.textPrimary,
            LocalIconColor provides AppTheme.colors.iconPrimary,
            content = content
        )
    }
}

/**
 * Gives the attribute's color when the array holds a value at index and fallbackColor otherwise.
 * An unset attribute therefore never reaches getColorOrThrow, which throws when no value is
 * present. The packed ARGB int it returns is wrapped as a Compose Color.
 */
private fun TypedArray.getColorOrDefault(@StyleableRes index: Int, fallbackColor: Color = Color.Unspecified): Color {
    return if (hasValue(index)) {
        Color(getColorOrThrow(index))
    } else {
        fallbackColor
    }
}

private fun obtainThemeParameters(context: Context): ClientThemeParameters {
    // The ZentarixTheme attribute set is resolved against the context's current theme. The
    // returned TypedArray must be recycled after use, which happens only once every value has been
    // read.
    val ta = context.obtainStyledAttributes(R.styleable.ZentarixTheme)

    // The arguments are positional, so their order must match the order of ThemeColors'
    // constructor parameters. Each pair is a color followed by its "On" counterpart. isLightTheme
    // falls back to true when the theme does not set it.
    val colors = ThemeColors(
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorPrimary),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnPrimary),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorPrimaryVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnPrimaryVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorSecondary),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnSecondary),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorSecondaryVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnSecondaryVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorBackground),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnBackground),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorSurface),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnSurface),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorSurfaceVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnSurfaceVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorInformative),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnInformative),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorInformativeVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnInformativeVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorAlert),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnAlert),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorAlertVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnAlertVariant),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorWarning),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorOnWarning),
        ta.getBoolean(R.styleable.ZentarixTheme_isLightTheme, true),
    )
    val specificColors = AppSpecificColors(
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorPowerBatteryIcon),
        ta.getColorOrDefault(R.styleable.ZentarixTheme_colorPowerAcIcon)
    )
    val themeParameters = ClientThemeParameters(
        colors = colors,
        specificColors = specificColors
    )
    // Recycling comes after every read because a recycled TypedArray must not be used again.
    ta.recycle()
    return themeParameters
}
