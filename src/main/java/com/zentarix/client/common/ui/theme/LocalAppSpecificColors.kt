/*
 * Exposes a static composition local of AppSpecificColors, which falls back to a default instance
 * when nothing is provided.
 */
package com.zentarix.client.common.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

private val LocalSpecificColors = staticCompositionLocalOf { AppSpecificColors() }

val LocalAppSpecificColors: ProvidableCompositionLocal<AppSpecificColors>
    get() = LocalSpecificColors
