/*
 * Supplies a Compose ripple in one fixed color and shows or hides it based on the order of active
 * presses and drags. indication() builds the ripple and keeps it in a State. A coroutine watching
 * the interaction source updates that State after every event. rippleAlpha() makes only the
 * pressed layer visible.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.material.ripple
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Instances with the same rippleColor are equal.
 */
internal class DefaultZentarixTextFieldRippleIndication(
    private val rippleColor: androidx.compose.ui.graphics.Color,
) : AppBarRippleStyle {

    @Composable
    override fun indication(interactionSource: MutableInteractionSource): State<Indication?> {
        val ripple = remember(rippleColor) { ripple(color = rippleColor) }
        // Starts out showing the ripple, before any interaction arrives.
        val rippleState = remember { mutableStateOf<Indication?>(ripple) }
        // Restarts only when interactionSource changes, and collects for as long as the composable
        // stays in composition.
        LaunchedEffect(interactionSource) {
            // Holds the presses and drags still in progress, in start order. It is created inside
            // the effect, so it starts empty each time the effect restarts.
            val interactions = mutableListOf<Interaction>()
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> {
                        interactions.add(interaction)
                    }

                    is PressInteraction.Release -> {
                        // Release and Cancel carry the Press they end, so removing by that
                        // reference drops exactly the matching entry.
                        interactions.remove(interaction.press)
                    }

                    is PressInteraction.Cancel -> {
                        interactions.remove(interaction.press)
                    }

                    is DragInteraction.Start -> {
                        interactions.add(interaction)
                    }

                    is DragInteraction.Stop -> {
                        // Stop and Cancel point back to their Start, which is the object that was
                        // added.
                        interactions.remove(interaction.start)
                    }

                    is DragInteraction.Cancel -> {
                        interactions.remove(interaction.start)
                    }
                }

                // A value of -1 means no press is active.
                val pressIndex: Int =
                    interactions.indexOfFirst { it is PressInteraction }

                // A drag then a press gives [Drag, Press], and 0 < 1 hides the ripple. A press
                // then a drag gives [Press, Drag], where 1 < 0 fails and the ripple stays. A drag
                // with no press fails 0 < -1, so the last value holds until the drag ends.
                val dragIndex: Int =
                    interactions.indexOfFirst { it is DragInteraction }

                // The ripple is hidden while the other interaction began before the first press.
                if (dragIndex < 0) {
                    rippleState.value = ripple
                } else if (dragIndex < pressIndex) {
                    rippleState.value = null
                }
            }
        }
        return rippleState
    }

    /**
     * The arguments are dragged, focused, hovered and pressed alpha, so only a press draws the
     * ripple, at 0.1 opacity.
     */
    @Composable
    override fun rippleAlpha(): RippleAlpha = RippleAlpha(0f, 0f, 0f, 0.1f)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DefaultZentarixTextFieldRippleIndication) {
            return false
        }
        if (rippleColor != other.rippleColor) {
            return false
        }
        return true
    }

    /**
     * Hashes only rippleColor, so equal instances get equal hashes.
     */
    override fun hashCode(): Int = rippleColor.hashCode()

    override fun toString(): String =
        "DefaultZentarixTextFieldRippleIndication(rippleColor=$rippleColor)"
}
