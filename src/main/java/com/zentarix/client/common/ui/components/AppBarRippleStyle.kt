/*
 * Defines what an app bar needs for touch feedback: an indication state built from a given
 * interaction source, and the ripple alpha values to use.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

interface AppBarRippleStyle {
    /**
     * A null value held by the returned State means no indication is drawn.
     */
    @Composable
    fun indication(interactionSource: MutableInteractionSource): State<Indication?>

    @Composable
    fun rippleAlpha(): RippleAlpha
}
