/*
 * Supplies the shared height, spacing, padding, color sets and window insets for top app bars.
 * Each color set is built through topAppBarColors, which derives the content and variant colors
 * from the background with the theme helpers unless they are passed in. The presets read theme
 * colors or color resources, so they can only be read inside composition. TopAppBarColors chooses
 * between the primary and gray presets from the theme's isPrimary flag.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.contentColorFor
import com.zentarix.client.common.ui.theme.contentColorVariantFor

object ZentarixAppBarDefaults {
    val appBarHeight = 56.dp
    val spacing = 4.dp
    private val padding = 4.dp
    val contentPadding = PaddingValues(horizontal = padding)

    /**
     * When isPrimary is false, takeIf yields null and the elvis falls back to the gray preset, so
     * the surface preset is never chosen here.
     */
    val TopAppBarColors: AppBarColors
        @Composable
        get() = AppTheme.colorsAdjusted.isPrimary
            .takeIf { it }
            ?.let { PrimaryTopAppBarColors }
            ?: GrayTopAppBarColors

    @Composable
    fun topAppBarColors(
        backgroundColor: Color,
        contentColor: Color = contentColorFor(backgroundColor),
        contentVariantColor: Color = contentColorVariantFor(backgroundColor)
    ): AppBarColors = AppBarColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        contentVariantColor = contentVariantColor
    )

    val PrimaryTopAppBarColors: AppBarColors
        @Composable
        get() = topAppBarColors(backgroundColor = AppTheme.colorsAdjusted.primarySurface)

    val SurfaceTopAppBarColors: AppBarColors
        @Composable
        get() = topAppBarColors(backgroundColor = AppTheme.colorsAdjusted.surface)

    /**
     * The content color is fixed to white rather than derived from the gray background, while the
     * variant color comes from a resource.
     */
    val GrayTopAppBarColors: AppBarColors
        @Composable
        get() = topAppBarColors(
            backgroundColor = colorResource(id = R.color.top_app_bar_gray_background),
            contentColor = Color.White,
            contentVariantColor = colorResource(id = R.color.top_app_bar_gray_content_variant)
        )

    val windowInsets: WindowInsets
        @Composable
        get() = WindowInsets.systemBars
            .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
}
