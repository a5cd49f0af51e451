package com.zentarix.client.common.ui.components

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import k.j_2
import k.k_2

/**
 * Instances with the same rippleColor are equal, and the theme is built once per instance.
 */
private class DefaultZentarixTextFieldRippleIndication(
    private val rippleColor: Color,
) : ZentarixTextFieldRippleIndication {

    private val rippleTheme = ZentarixTextFieldRippleTheme(rippleColor)

    @Composable
    override fun rippleTheme(): RippleTheme {
        return rippleTheme
    }

    @Composable
    override fun rippleIndication(interactionSource: k_2): State<Indication?> {
        val ripple = rememberRipple()
        val rippleState = remember { mutableStateOf<Indication?>(ripple) }
        // Keyed on interactionSource, so a new source restarts collection with an empty list;
        // rippleState is not reset.
        LaunchedEffect(interactionSource) {
            // Entries are kept in arrival order, so the index comparison below shows which kind
            // started first.
            val interactions = mutableListOf<j_2>()
            interactionSource.b().collect { interaction ->
                when (interaction) {
                    is k.o_2.b_2 -> {
                        interactions.add(interaction)
                    }

                    is k.o_2.c_2 -> {
                        // Removes the earlier entry this event refers to; an entry not in the list
                        // leaves it unchanged.
                        interactions.remove(interaction.a())
                    }

                    is k.o_2.a_2 -> {
                        interactions.remove(interaction.a())
                    }

                    is k.e_2.a_2 -> {
                        interactions.add(interaction)
                    }

                    is k.e_2.b_2 -> {
                        interactions.remove(interaction.a())
                    }
                }

                val pressIndex: Int =
                    interactions.indexOfFirst { it is k.o_2 }

                val dragIndex: Int =
                    interactions.indexOfFirst { it is k.e_2 }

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
     * Only rippleColor decides equality; hashCode below uses the same field to stay consistent.
     */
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

    override fun hashCode(): Int = rippleColor.hashCode()

    override fun toString(): String =
        "DefaultZentarixTextFieldRippleIndication(rippleColor=$rippleColor)"

    private class ZentarixTextFieldRippleTheme(
        private val color: Color,
    ) : RippleTheme {

        @Composable
        override fun defaultColor(): Color = color

        /**
         * Arguments are dragged, focused, hovered and pressed alpha, so only presses show a
         * ripple, at 10% alpha.
         */
        @Composable
        override fun rippleAlpha(): RippleAlpha = RippleAlpha(0f, 0f, 0f, 0.1f)
    }
}
