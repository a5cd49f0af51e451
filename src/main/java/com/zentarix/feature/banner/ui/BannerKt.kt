/*
 * Draws a dismissible banner in Compose. It shows a surface with an optional colored stripe on the
 * start edge, an optional status icon, text content, a close button and an optional action button
 * below. The data-driven Banner takes a BannerData apart and passes its pieces to the slot-based
 * Banner. It feeds the message to MarkdownText with a custom layout, and it routes dismiss, action
 * and link clicks back to the data object. The slot-based Banner wraps everything in BannerTheme,
 * which overrides primary, onPrimary, secondary and variantOnPrimary according to the theme mode.
 * Private helpers map BannerColor, BannerIconType and BannerShape to resources and shapes, and the
 * previews list every combination of colors, icons, messages and action labels.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.MarkdownText
import com.zentarix.client.common.ui.components.MarkdownTextLayout
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.ClientTheme as ZentarixTheme
import com.zentarix.client.common.ui.theme.ClientAppTheme as PreviewTheme
import com.zentarix.client.common.ui.theme.ThemeColors
import com.zentarix.client.common.ui.theme.body
import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType
import com.zentarix.feature.banner.R

/**
 * Only half of the preview banners get this label; the other half get null and so show no action
 * button.
 */
private const val PreviewActionLabel = "Action"

/**
 * Uses bold, italic, bold-italic and a link, so the previews show MarkdownText styling and link
 * handling.
 */
private const val PreviewMarkdownMessage =
    "This text is ***really important***. " +
        "I just love **bold text**. " +
        "Italicized text is the *cat's meow*. " +
        "My favorite search engine is [Duck Duck Go](https://duckduckgo.com)."

/**
 * A long plain message, so the previews can show how the banner lays out text that wraps onto
 * several lines.
 */
private const val PreviewSimpleMessage =
    "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor " +
        "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud " +
        "exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
        "Duis aute irure dolor in reprehenderit in voluptate velit esse " +
        "cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non " +
        "proident, sunt in culpa qui officia deserunt mollit anim id est laborum."

/**
 * This value shadows the RoundedCornerShape function name, so a bare reference means this shared
 * 8dp shape, while a call with arguments still reaches the function.
 */
private val RoundedCornerShape = RoundedCornerShape(8.dp)

/**
 * Data-driven overload that passes the fields and callbacks of BannerData to the slot-based
 * Banner, with 12dp vertical content padding instead of that overload's 16dp default.
 */
@Composable
fun Banner(
    bannerData: BannerData,
    modifier: Modifier = Modifier,
    bannerStyle: BannerStyle = BannerDefaults.bannerStyle(),
) {
    // The label is read once into a local so that the null check below smart-casts it for use
    // inside the action lambda.
    val actionLabel = bannerData.actionLabel
    Banner(
        bannerThemeMode = bannerStyle.bannerThemeMode,
        bannerShape = bannerStyle.bannerShape,
        bannerColor = bannerData.color,
        bannerIconType = bannerData.iconType,
        onCloseClick = bannerData::dismiss,
        modifier = modifier,
        action = if (actionLabel != null) {
            {
                BannerActionButton(
                    onClick = bannerData::performAction,
                ) {
                    // Uppercased with the rules of the current locale, so the casing follows the
                    // user's language.
                    Text(text = actionLabel.toUpperCase(Locale.current))
                }
            }
        } else {
            // Without a label the action slot is null, so the slot-based Banner leaves out both
            // the action box and its 16dp bottom spacer.
            null
        },
        contentPadding = PaddingValues(
            vertical = 12.dp,
        ),
    ) {
        val message = bannerData.message
        // Locals are captured in composition because the layout lambda below runs during
        // measurement, where composable reads are not allowed.
        val textStyle = LocalTextStyle.current
        val context = LocalContext.current
        val density = LocalDensity.current

        // The text style comes from the ProvideTextStyle in the slot-based Banner, so the message
        // uses 13sp with a 16.8sp line height, capped at 8 lines.
        MarkdownText(
            content = message,
            style = textStyle,
            // A single line is centered in a 24dp-high area, several lines get 4dp below them
            modifier = Modifier.layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                val topPadding: Int
                val bottomPadding: Int
                // A second layout of the same message under the same constraints is built only to
                // learn the line count, and it is recomputed on each measure pass.
                val layout = MarkdownTextLayout(
                    content = message,
                    style = textStyle,
                    constraints = constraints,
                    context = context,
                    density = density,
                )
                // Multi-line text sits flush at the top with 4dp below; the fixed 24dp band
                // applies only to a single line.
                if (layout.lineCount > 1) {
                    topPadding = 0.dp.roundToPx()
                    bottomPadding = 4.dp.roundToPx()
                } else {
                    // Example at density 2: minHeight is 48px, and an 18px line gets a top padding
                    // of (48-18)/2 = 15px and a bottom padding of 48-18-15 = 15px, for a total
                    // height of 48px.
                    val minHeight = 24.dp.roundToPx()
                    topPadding = Alignment.CenterVertically.align(placeable.height, minHeight)
                    bottomPadding = minHeight - placeable.height - topPadding
                }
                // The padded height is clamped into the incoming minimum and maximum height, so a
                // parent's maximum height overrides the padding.
                val height = constraints.constrainHeight(placeable.height + topPadding + bottomPadding)
                layout(placeable.width, height) {
                    // The text is shifted down by the top padding, and the bottom padding exists
                    // only as extra layout height.
                    placeable.place(0, topPadding)
                }
            },
            onLinkClicked = bannerData::handleLink,
            maxLines = 8,
        )
    }
}

/**
 * Slot-based overload: one row holds a 16dp start gap, the optional icon, a weighted content box
 * and a 44dp close button, and an optional end-aligned action with 16dp beneath it follows the
 * row.
 */
@Composable
fun Banner(
    bannerThemeMode: BannerThemeMode,
    bannerShape: BannerShape,
    bannerColor: BannerColor,
    bannerIconType: BannerIconType?,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(
        vertical = 16.dp,
    ),
    content: @Composable () -> Unit,
) {
    // The theme is applied outside the Surface so that the Surface, the buttons and the content
    // all read the overridden colors.
    BannerTheme(
        mode = bannerThemeMode,
    ) {
        // The Material Surface clips to this shape, so the color stripe drawn on the Column also
        // follows rounded corners.
        Surface(
            modifier = modifier,
            shape = bannerShape.toShape(),
        ) {
            // The stripe is drawn over the whole Column, so it runs the full height, including the
            // action row.
            Column(
                modifier = Modifier.bannerBorder(bannerColor)
            ) {
                Row {
                    Spacer(modifier = Modifier.width(16.dp))
                    // The icon and its 8dp spacer appear only together; without an icon, the
                    // content starts right after the 16dp spacer.
                    if (bannerIconType != null) {
                        BannerIcon(
                            type = bannerIconType,
                            color = bannerColor,
                            modifier = Modifier.padding(vertical = 12.dp),
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // The weight gives the content all the width left after the icon and the close
                    // button, which keeps the close button at the end whatever the text length.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(contentPadding),
                    ) {
                        // The banner body style is provided here; both overloads' content inherits
                        // it through LocalTextStyle.
                        ProvideTextStyle(
                            AppTheme.typography.body.copy(
                                fontSize = 13.sp,
                                letterSpacing = 0.em,
                                lineHeight = 16.8.sp,
                            )
                        ) {
                            content()
                        }
                    }
                    // The 44dp button gives a touch target larger than the 16dp glyph inside it.
                    IconButton(
                        onClick = onCloseClick,
                        modifier = Modifier.size(44.dp),
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_banner_close),
                            contentDescription = "",
                            tint = AppTheme.colors.textSecondary,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
                if (action != null) {
                    // The action is aligned to the end edge of the Column and inset 16dp
                    // horizontally.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .align(Alignment.End),
                    ) {
                        action()
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

/**
 * A 24dp-high pill button with 11dp horizontal padding, whose label uses a 12sp medium button
 * style with 0.03em letter spacing.
 */
@Composable
private fun BannerActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    ZentarixButton(
        onClick = onClick,
        modifier = modifier.height(24.dp),
        contentPadding = PaddingValues(
            horizontal = 11.dp,
        ),
        shape = CircleShape,
    ) {
        ProvideTextStyle(
            AppTheme.typography.button.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.03.em,
            )
        ) {
            content()
        }
    }
}

/**
 * The icon glyph is tinted over a filled circle drawn behind it; the colors come from the
 * BannerColor.
 */
@Composable
private fun BannerIcon(
    type: BannerIconType,
    color: BannerColor,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = getIconBackgroundColor(color)
    val painter = toPainter(type)
    val tint = getIconTint(color)
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = modifier.drawWithCache {
            onDrawBehind {
                drawCircle(
                    color = backgroundColor,
                    radius = size.minDimension / 2.4f,
                )
            }
        },
        tint = tint,
    )
}

/**
 * Applies the client theme again with the palette that getThemeColors picks for this mode.
 */
@Composable
private fun BannerTheme(
    mode: BannerThemeMode,
    content: @Composable () -> Unit,
) {
    ZentarixTheme(
        colors = getThemeColors(mode),
        content = content,
    )
}

/**
 * @return the color of the banner [color], [Color.Unspecified] for [BannerColor.NEUTRAL]
 */
@Composable
private fun getBorderColor(color: BannerColor): Color {
    return if (color != BannerColor.NEUTRAL) {
        color.toColor()
    } else {
        Color.Unspecified
    }
}

/**
 * Colored banners reuse their stripe color for the circle, while NEUTRAL uses gray_90 in a dark
 * theme and white otherwise.
 */
@Composable
private fun getIconBackgroundColor(color: BannerColor): Color {
    return if (color != BannerColor.NEUTRAL) {
        color.toColor()
    } else {
        if (AppTheme.colors.isDark) {
            colorResource(id = R.color.gray_90)
        } else {
            colorResource(id = android.R.color.white)
        }
    }
}

/**
 * White contrasts with the colored circles, and NEUTRAL's light or gray circle takes the theme
 * text color instead.
 */
@Composable
private fun getIconTint(color: BannerColor): Color {
    return if (color != BannerColor.NEUTRAL) {
        colorResource(id = android.R.color.white)
    } else {
        AppTheme.colors.text
    }
}

/**
 * The source is AppTheme.colors from the enclosing theme, read before BannerTheme overrides it;
 * only four colors and isLight change.
 */
@Composable
private fun getThemeColors(
    mode: BannerThemeMode,
): ThemeColors {
    // The dark palette applies only to FOLLOW_SYSTEM in a dark theme. Every other mode gets the
    // light palette whatever the system setting. Filled buttons take primary/onPrimary, secondary
    // and tertiary button text take secondary and variantOnPrimary.
    return if (mode == BannerThemeMode.FOLLOW_SYSTEM && AppTheme.colors.isDark) {
        AppTheme.colors.copy(
            primary = colorResource(id = R.color.gray_50),
            onPrimary = colorResource(id = R.color.text_dark),
            secondary = colorResource(id = R.color.gray_20),
            variantOnPrimary = colorResource(id = R.color.text_dark),
            isLight = false,
        )
    } else {
        AppTheme.colors.copy(
            primary = colorResource(id = android.R.color.white),
            onPrimary = colorResource(id = R.color.text_dark),
            secondary = colorResource(id = R.color.banner_dark_gray),
            variantOnPrimary = colorResource(id = android.R.color.white),
            isLight = true,
        )
    }
}

/**
 * Callers in this file handle NEUTRAL before calling this, and the NEUTRAL arm keeps the when
 * exhaustive.
 */
@Composable
private fun BannerColor.toColor(): Color {
    return when (this) {
        BannerColor.GREEN -> colorResource(id = R.color.banner_green)
        BannerColor.YELLOW -> colorResource(id = R.color.banner_yellow)
        BannerColor.RED -> colorResource(id = R.color.banner_red)
        BannerColor.NEUTRAL -> Color.Unspecified
    }
}

@Composable
private fun toPainter(iconType: BannerIconType): Painter = when (iconType) {
    BannerIconType.INFO -> painterResource(id = R.drawable.ic_banner_info)
    BannerIconType.SUCCESS -> painterResource(id = R.drawable.ic_banner_checkmark)
    BannerIconType.WARNING -> painterResource(id = R.drawable.ic_banner_alert)
}

private fun BannerShape.toShape(): Shape = when (this) {
    // DEFAULT gives square corners, and ROUNDED_CORNERS uses the shared 8dp shape above.
    BannerShape.DEFAULT -> RectangleShape
    BannerShape.ROUNDED_CORNERS -> RoundedCornerShape
}

// Draws a 4dp stripe of the banner color along the start edge
private fun Modifier.bannerBorder(bannerColor: BannerColor): Modifier = composed {
    // composed is needed because getBorderColor reads resources and theme values from composition,
    // which a plain Modifier extension cannot do.
    val color = getBorderColor(bannerColor)
    // Unspecified, which is the NEUTRAL case, adds no drawing and returns the bare Modifier.
    if (color != Color.Unspecified) {
        Modifier.drawWithCache {
            onDrawWithContent {
                // The content is drawn first, so the stripe is painted over the column's children.
                drawContent()
                val strokeWidth = 4.dp.toPx()
                // In RTL the start edge is on the right; at density 3 on a 1080px-wide banner, the
                // 12px stripe covers x from 1068 to 1080.
                val isRtl = layoutDirection == LayoutDirection.Rtl
                drawRect(
                    color = color,
                    topLeft = if (isRtl) {
                        Offset(size.width - strokeWidth, 0f)
                    } else {
                        Offset.Zero
                    },
                    size = Size(strokeWidth, size.height),
                )
            }
        }
    } else {
        Modifier
    }
}

/**
 * Preview tooling renders this once for each value that PreviewBannerDataProvider yields.
 */
@Composable
@Preview
private fun BannerPreview(
    @PreviewParameter(PreviewBannerDataProvider::class) data: BannerData,
) {
    PreviewTheme {
        Banner(
            bannerData = data,
        )
    }
}

/**
 * The preview lists below are multiplied together into PreviewBannerDataCollection.
 */
private val PreviewMessages = listOf(
    PreviewMarkdownMessage,
    PreviewSimpleMessage,
)

private val PreviewColors = listOf(
    BannerColor.NEUTRAL, BannerColor.GREEN, BannerColor.YELLOW, BannerColor.RED,
)

/**
 * null gives banners without an icon, which tests the layout path that leaves out the icon spacer.
 */
private val PreviewIconTypes = listOf(
    null, BannerIconType.INFO, BannerIconType.SUCCESS, BannerIconType.WARNING
)

private val PreviewActionLabels = listOf(
    null, PreviewActionLabel,
)

/**
 * Nested flatMaps build the cross product of 4 colors × 4 icon types × 2 messages × 2 labels = 64
 * entries, with the color varying slowest and the action label fastest.
 */
internal val PreviewBannerDataCollection: List<PreviewBannerData> =
    PreviewColors.flatMap { color ->
        PreviewIconTypes.flatMap { iconType ->
            PreviewMessages.flatMap { message ->
                PreviewActionLabels.map { actionLabel ->
                    PreviewBannerData(message, color, iconType, actionLabel)
                }
            }
        }
    }

/** Gives the preview every banner of [PreviewBannerDataCollection]. */
internal class PreviewBannerDataProvider : PreviewParameterProvider<BannerData> {
    /**
     * The list is exposed as a sequence, which is the type PreviewParameterProvider requires; each
     * element becomes one preview.
     */
    override val values: Sequence<BannerData> = PreviewBannerDataCollection.asSequence()
}
