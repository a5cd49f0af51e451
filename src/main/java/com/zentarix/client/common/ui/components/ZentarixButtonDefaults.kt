/*
 * Collects the button dimensions, shape and color factories shared by the app's buttons. The
 * filled and text factories wrap Material's ButtonDefaults.buttonColors, and the outlined factory
 * builds DefaultZentarixOutlinedButtonColors. All three take their defaults from
 * AppTheme.colorsAdjusted, so they and the White presets built on them must be called inside
 * composition. getButtonHeight maps a ButtonSize to one of two private heights.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.R
import com.zentarix.client.common.ui.theme.AppColors
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.contentColorFor

object ZentarixButtonDefaults {
    val minWidth = ButtonDefaults.MinWidth
    private val mediumHeight = 48.dp
    private val smallHeight = 36.dp
    val shape = RoundedCornerShape(size = 10.dp)
    val contentPadding = ButtonDefaults.ContentPadding
    val iconSize = ButtonDefaults.IconSize
    val iconSpacing = ButtonDefaults.IconSpacing

    val outlineWidth = 1.5.dp
    val textPadding = ButtonDefaults.TextButtonContentPadding
    val outlinedPadding = ButtonDefaults.ContentPadding

    val WhiteButtonColors: ButtonColors
        @Composable
        get() = buttonColors(
            backgroundColor = Color.White,
            contentColor = colorResource(id = R.color.white_button_content)
        )

    val WhiteTextButtonColors: ButtonColors
        @Composable
        get() = textButtonColors(
            contentColor = Color.White
        )

    /**
     * The when covers every enum value, so a new ButtonSize will not compile until it gets a
     * height here; for example, Medium gives 48dp and Small gives 36dp.
     */
    fun getButtonHeight(size: ButtonSize): Dp = when (size) {
        ButtonSize.Medium -> mediumHeight
        ButtonSize.Small -> smallHeight
    }

    /**
     * Reads a different color resource depending on whether the theme reports isPrimary, so
     * outlined borders follow the theme variant.
     */
    private val AppColors.outlinedBorder: Color
        @Composable
        get() = when {
            isPrimary -> colorResource(id = R.color.outlined_button_border_primary)
            else -> colorResource(id = R.color.outlined_button_border)
        }

    /**
     * The disabled background equals the enabled one, so a transparent button stays transparent
     * when disabled; the disabled border also defaults to the enabled border, leaving only the
     * content color to change.
     */
    @Composable
    fun outlinedButtonColors(
        backgroundColor: Color = Color.Transparent,
        contentColor: Color = AppTheme.colorsAdjusted.primary,
        borderColor: Color = AppTheme.colorsAdjusted.outlinedBorder,
        disabledContentColor: Color = AppTheme.colorsAdjusted.onSurface
            .copy(alpha = ContentAlpha.disabled),
        disabledBorderColor: Color = borderColor
    ): BorderedButtonColors =
        DefaultZentarixOutlinedButtonColors(
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            borderColor = borderColor,
            disabledBackgroundColor = backgroundColor,
            disabledContentColor = disabledContentColor,
            disabledBorderColor = disabledBorderColor
        )

    /**
     * The default disabled background is onSurface at 12% alpha blended onto the surface color
     * ahead of time, rather than left as a translucent color.
     */
    @Composable
    fun buttonColors(
        backgroundColor: Color = AppTheme.colorsAdjusted.primary,
        contentColor: Color = contentColorFor(backgroundColor),
        disabledBackgroundColor: Color = AppTheme.colorsAdjusted.onSurface
            .copy(alpha = 0.12f).compositeOver(background = AppTheme.colorsAdjusted.surface),
        disabledContentColor: Color = AppTheme.colorsAdjusted.onSurface
            .copy(alpha = ContentAlpha.disabled)
    ): ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = disabledBackgroundColor,
        disabledContentColor = disabledContentColor,
    )

    /**
     * The disabled background reuses backgroundColor, so only the content color changes when
     * disabled; with the default transparent background, neither state has a fill.
     */
    @Composable
    fun textButtonColors(
        backgroundColor: Color = Color.Transparent,
        contentColor: Color = AppTheme.colorsAdjusted.primary,
        disabledContentColor: Color = AppTheme.colorsAdjusted.onSurface
            .copy(alpha = ContentAlpha.disabled)
    ): ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        disabledBackgroundColor = backgroundColor,
        disabledContentColor = disabledContentColor,
    )
}
