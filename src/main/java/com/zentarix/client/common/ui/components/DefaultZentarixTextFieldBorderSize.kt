package com.zentarix.client.common.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.unit.Dp

/**
 * Equality compares the four sizes, so Compose can treat a new but equal instance as unchanged.
 */
@Immutable
internal class DefaultZentarixTextFieldBorderSize constructor(
    private val focusedBorderSize: Dp,
    private val unfocusedBorderSize: Dp,
    private val disabledBorderSize: Dp,
    private val errorBorderSize: Dp,
): ZentarixElevationDefaults {

    /**
     * Represents the border size used in a text field, depending on its enabled, focused and error state.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param isError whether the text field's current value is in error
     * @param interactionSource the [InteractionSource] of the text field used for this border. You can create and pass in
     * your own remembered [InteractionSource] if you want to observe [Interaction]s and customize the
     * border for different states
     *
     * @return [State] border size for this text field, depending on the [enabled], [isError], and interactions with the text field.
     */
    @Composable
    override fun borderSize(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource
    ): State<Dp> {
        val isFocused by interactionSource.collectIsFocusedAsState()
        // Disabled outranks everything else. Focus outranks error, so a focused field in error
        // gets the focused size, not the error size.
        val targetSize = when {
            !enabled -> disabledBorderSize
            isFocused -> focusedBorderSize
            isError -> errorBorderSize
            else -> unfocusedBorderSize
        }
        // Size changes ease over 150 ms only while the field is enabled; a disabled field takes
        // its size at once. Re-enabling composes the animation afresh, so it starts at its target
        // instead of easing out of the disabled size.
        return if (enabled) {
            animateDpAsState(targetSize, tween(durationMillis = 150))
        } else {
            // The returned State object stays the same across recompositions, and its value tracks
            // the latest size passed in.
            rememberUpdatedState(disabledBorderSize)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultZentarixTextFieldBorderSize) return false

        if (focusedBorderSize != other.focusedBorderSize) return false
        if (unfocusedBorderSize != other.unfocusedBorderSize) return false
        if (disabledBorderSize != other.disabledBorderSize) return false
        if (errorBorderSize != other.errorBorderSize) return false

        return true
    }

    /**
     * Must combine exactly the fields equals compares, so that equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = focusedBorderSize.hashCode()
        result = 31 * result + unfocusedBorderSize.hashCode()
        result = 31 * result + disabledBorderSize.hashCode()
        result = 31 * result + errorBorderSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultZentarixTextFieldBorderSize" +
                "(focusedBorderSize=$focusedBorderSize, " +
                "unfocusedBorderSize=$unfocusedBorderSize, " +
                "disabledBorderSize=$disabledBorderSize, " +
                "errorBorderSize=$errorBorderSize)"
    }
}
