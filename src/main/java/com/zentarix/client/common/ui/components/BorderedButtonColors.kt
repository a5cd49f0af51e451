package com.zentarix.client.common.ui.components

import androidx.compose.material.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Adds a border color, chosen by enabled state, to ButtonColors.
 */
interface BorderedButtonColors : ButtonColors {
    @Composable
    fun getBorderColor(enabled: Boolean): State<Color>
}

/** The name the outlined button takes its colors under. */
typealias ZentarixButtonColors = BorderedButtonColors
