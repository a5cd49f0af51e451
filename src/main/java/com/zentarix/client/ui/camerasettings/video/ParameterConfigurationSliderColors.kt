/*
 * Supplies slider colours from five fixed values, so a Compose slider using it looks the same
 * whether enabled or not. Each getter wraps its chosen colour in state that is remembered and
 * updated on recomposition.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.material.SliderColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

internal data class ParameterConfigurationSliderColors(
    private val thumbColor: Color,
    private val activeTrackColor: Color,
    private val inactiveTrackColor: Color,
    private val activeTickColor: Color,
    private val inactiveTickColor: Color,
) : SliderColors {
    @Composable
    override fun thumbColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(thumbColor)
    }

    @Composable
    override fun trackColor(enabled: Boolean, active: Boolean): State<Color> {
        // The enabled flag is ignored here, and only active chooses between the two track colours.
        return rememberUpdatedState(if (active) activeTrackColor else inactiveTrackColor)
    }

    @Composable
    override fun tickColor(enabled: Boolean, active: Boolean): State<Color> {
        return rememberUpdatedState(if (active) activeTickColor else inactiveTickColor)
    }
}
