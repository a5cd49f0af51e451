package com.zentarix.client.common.ui.components

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material.e2_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

interface TextButtonColors : e2_2 {
    /**
     * The color depends on enabled state and the interaction source, and is returned as observable
     * State.
     */
    @Composable
    fun contentColor(enabled: Boolean, interactionSource: InteractionSource): State<Color>
}
