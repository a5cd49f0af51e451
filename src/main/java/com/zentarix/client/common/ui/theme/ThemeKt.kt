package com.zentarix.client.common.ui.theme

import androidx.compose.material.LocalElevationOverlay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun ClientAppTheme(content: @Composable () -> Unit) {
    // The colours come from ZentarixTheme (light or dark by night mode): ClientThemeAdapter reads
    // another version of the theme's colour set, which ThemeColors does not have.
    ZentarixTheme {
        ClientTheme(typography = getTypography()) {
            // A null overlay keeps surfaces at their theme color whatever their elevation.
            CompositionLocalProvider(
                LocalElevationOverlay provides null,
                content = content
            )
        }
    }
}
