/*
 * Declares a composable contract that yields a button's elevation as observable state from its
 * enabled flag, pressed flag and interaction source.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

@Suppress("SpellCheckingInspection")
internal interface ElevationDefaults {
    @Composable
    fun getElevation(
        enabled: Boolean,
        pressed: Boolean,
        interactionSource: InteractionSource
    ): State<Dp>
}
