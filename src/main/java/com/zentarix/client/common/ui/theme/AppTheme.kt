/*
 * Gathers the theme values that screens read during composition: palette, icon and specific
 * colours come from composition locals, and shapes and typography come from the enclosing
 * MaterialTheme. The getters are read-only composables, so each access just reads the value
 * currently provided.
 */
package com.zentarix.client.common.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.takeOrElse

object AppTheme {
    val colors: ThemeColors
        @Composable
        @ReadOnlyComposable
        get() = LocalThemeColors.current

    /** The colours as the components read them (see AppColors). */
    val colorsAdjusted: AppColors
        @Composable
        @ReadOnlyComposable
        get() = AppColors(LocalThemeColors.current)

    /**
     * Uses the provided icon colour unless it is Unspecified, and otherwise the palette's
     * iconPrimary.
     */
    val iconColors: IconColors
        @Composable
        @ReadOnlyComposable
        get() = IconColors(LocalIconColor.current.takeOrElse { LocalThemeColors.current.iconPrimary })

    val shapes: Shapes
    @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.shapes

    val specificColors: AppSpecificColors
        @Composable
        @ReadOnlyComposable
        get() = LocalAppSpecificColors.current

    val typography: Typography
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.typography
}
