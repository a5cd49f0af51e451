/*
 * Installs the app theme. ClientTheme wraps MaterialTheme, giving it Material colors converted
 * from ThemeColors. It then provides the app's own colors, its specific colors, the overscroll
 * glow and the text-selection colors to its content through composition locals. Every parameter
 * defaults to the current AppTheme value, so a nested call can override only some of them.
 */
package com.zentarix.client.common.ui.theme

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.OverscrollConfiguration
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

/**
 * The opt-in is needed because LocalOverscrollConfiguration and OverscrollConfiguration are
 * experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ClientTheme(
    colors: ThemeColors = AppTheme.colors,
    specificColors: AppSpecificColors = AppTheme.specificColors,
    typography: Typography = AppTheme.typography,
    shapes: Shapes = AppTheme.shapes,
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colors = colors.toMaterialColors(),
        typography = typography,
        shapes = shapes,
    ) {
        // One copy is kept across recompositions and refreshed from the current colors
        val rememberedColors = remember { colors.copy() }
        rememberedColors.updateColorsFrom(colors)
        // The glow color follows the primary color of the remembered copy.
        val overscrollConfiguration = rememberOverscrollConfiguration(rememberedColors)
        val textSelectionColors = colors.textSelectionColors
        CompositionLocalProvider(
            LocalThemeColors provides rememberedColors,
            LocalAppSpecificColors provides specificColors,
            LocalOverscrollConfiguration provides overscrollConfiguration,
            LocalTextSelectionColors provides textSelectionColors,
            content = content
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun rememberOverscrollConfiguration(colors: ThemeColors): OverscrollConfiguration {
    val color = colors.primary
    // The remember is keyed on the primary color, so a new OverscrollConfiguration is built only
    // when that color changes.
    return remember(color) {
        OverscrollConfiguration(
            glowColor = color,
        )
    }
}
