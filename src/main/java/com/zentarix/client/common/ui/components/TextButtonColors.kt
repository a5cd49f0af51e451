/*
 * Extends Material ButtonColors with a content color that can also react to the interaction
 * source, returned as composable state.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

interface TextButtonColors : ButtonColors {
    @Composable
    fun contentColor(enabled: Boolean, interactionSource: InteractionSource): State<Color>
}
