package com.zentarix.client.common.ui.components

import android.annotation.SuppressLint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Equality covers all 21 colors, so Compose can treat a new but equal instance as unchanged and
 * skip recomposing its readers.
 */
@Suppress("DEPRECATION")
@Immutable
internal class DefaultZentarixTextFieldColors(
    private val textColor: Color,
    private val disabledTextColor: Color,
    private val backgroundColor: Color,
    private val focusedBackgroundColor: Color,
    private val disabledBackgroundColor: Color,
    private val cursorColor: Color,
    private val errorCursorColor: Color,
    private val focusedIndicatorColor: Color,
    private val unfocusedIndicatorColor: Color,
    private val errorIndicatorColor: Color,
    private val disabledIndicatorColor: Color,
    private val leadingIconColor: Color,
    private val focusedLeadingIconColor: Color,
    private val disabledLeadingIconColor: Color,
    private val errorLeadingIconColor: Color,
    private val trailingIconColor: Color,
    private val focusedTrailingIconColor: Color,
    private val disabledTrailingIconColor: Color,
    private val errorTrailingIconColor: Color,
    private val placeholderColor: Color,
    private val disabledPlaceholderColor: Color,
) : ZentarixTextButtonColors {

    /**
     * Every constructor color is compared. A color added to the class must also be added here, in
     * hashCode and in toString.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultZentarixTextFieldColors) return false

        if (textColor != other.textColor) return false
        if (disabledTextColor != other.disabledTextColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (focusedBackgroundColor != other.focusedBackgroundColor) return false
        if (disabledBackgroundColor != other.disabledBackgroundColor) return false
        if (cursorColor != other.cursorColor) return false
        if (errorCursorColor != other.errorCursorColor) return false
        if (focusedIndicatorColor != other.focusedIndicatorColor) return false
        if (unfocusedIndicatorColor != other.unfocusedIndicatorColor) return false
        if (errorIndicatorColor != other.errorIndicatorColor) return false
        if (disabledIndicatorColor != other.disabledIndicatorColor) return false
        if (leadingIconColor != other.leadingIconColor) return false
        if (focusedLeadingIconColor != other.focusedLeadingIconColor) return false
        if (disabledLeadingIconColor != other.disabledLeadingIconColor) return false
        if (errorLeadingIconColor != other.errorLeadingIconColor) return false
        if (trailingIconColor != other.trailingIconColor) return false
        if (focusedTrailingIconColor != other.focusedTrailingIconColor) return false
        if (disabledTrailingIconColor != other.disabledTrailingIconColor) return false
        if (errorTrailingIconColor != other.errorTrailingIconColor) return false
        if (placeholderColor != other.placeholderColor) return false
        if (disabledPlaceholderColor != other.disabledPlaceholderColor) return false

        return true
    }

    /**
     * Folds the colors in constructor order with multiplier 31, so swapping two differing colors
     * usually changes the hash. It must cover the same fields as equals.
     */
    override fun hashCode(): Int {
        var result = textColor.hashCode()
        result = 31 * result + disabledTextColor.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + focusedBackgroundColor.hashCode()
        result = 31 * result + disabledBackgroundColor.hashCode()
        result = 31 * result + cursorColor.hashCode()
        result = 31 * result + errorCursorColor.hashCode()
        result = 31 * result + focusedIndicatorColor.hashCode()
        result = 31 * result + unfocusedIndicatorColor.hashCode()
        result = 31 * result + errorIndicatorColor.hashCode()
        result = 31 * result + disabledIndicatorColor.hashCode()
        result = 31 * result + leadingIconColor.hashCode()
        result = 31 * result + focusedLeadingIconColor.hashCode()
        result = 31 * result + disabledLeadingIconColor.hashCode()
        result = 31 * result + errorLeadingIconColor.hashCode()
        result = 31 * result + trailingIconColor.hashCode()
        result = 31 * result + focusedTrailingIconColor.hashCode()
        result = 31 * result + disabledTrailingIconColor.hashCode()
        result = 31 * result + errorTrailingIconColor.hashCode()
        result = 31 * result + placeholderColor.hashCode()
        result = 31 * result + disabledPlaceholderColor.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultZentarixTextFieldColors" +
                "(textColor=$textColor, " +
                "disabledTextColor=$disabledTextColor, " +
                "backgroundColor=$backgroundColor, " +
                "focusedBackgroundColor=$focusedBackgroundColor, " +
                "disabledBackgroundColor=$disabledBackgroundColor, " +
                "cursorColor=$cursorColor, " +
                "errorCursorColor=$errorCursorColor, " +
                "focusedIndicatorColor=$focusedIndicatorColor, " +
                "unfocusedIndicatorColor=$unfocusedIndicatorColor, " +
                "errorIndicatorColor=$errorIndicatorColor, " +
                "disabledIndicatorColor=$disabledIndicatorColor, " +
                "leadingIconColor=$leadingIconColor, " +
                "focusedLeadingIconColor=$focusedLeadingIconColor, " +
                "disabledLeadingIconColor=$disabledLeadingIconColor, " +
                "errorLeadingIconColor=$errorLeadingIconColor, " +
                "trailingIconColor=$trailingIconColor, " +
                "focusedTrailingIconColor=$focusedTrailingIconColor, " +
                "disabledTrailingIconColor=$disabledTrailingIconColor, " +
                "errorTrailingIconColor=$errorTrailingIconColor, " +
                "placeholderColor=$placeholderColor, " +
                "disabledPlaceholderColor=$disabledPlaceholderColor)"
    }

    /**
     * Represents the label color for this text field, depending on its [enabled] and [isError] state.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param isError whether the text field's current value is in error
     * @param interactionSource the [InteractionSource] for this text field
     *
     */
    @SuppressLint("ComposableNaming")
    @Composable
    override fun labelColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource
    ): State<Color> = rememberUpdatedState(Color.Unspecified)

    /**
     * Represents the indicator color for this text field, depending on its [enabled] and [isError] state.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param isError whether the text field's current value is in error
     * @param interactionSource the [InteractionSource] for this text field
     *
     */
    @Composable
    override fun indicatorColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource
    ): State<Color> {
        // Focus is read as State, so a focus change recomposes this call and the target color is
        // picked again.
        val isFocused = interactionSource.collectIsFocusedAsState()
        // Disabled outranks error, and error outranks focus. A focused field in error keeps the
        // error indicator color.
        val target = when {
            !enabled -> disabledIndicatorColor
            isError -> errorIndicatorColor
            isFocused.value -> focusedIndicatorColor
            else -> unfocusedIndicatorColor
        }
        // Only an enabled field eases between colors over 150 ms; a disabled field switches at
        // once. Re-enabling composes the animation afresh, starting at its target with no fade
        // from the disabled color.
        return if (enabled) {
            animateColorAsState(target, tween(durationMillis = 150))
        } else {
            // The returned State object stays the same across recompositions, and its value
            // follows the latest target.
            rememberUpdatedState(target)
        }
    }

    /**
     * Represents the text background color for this text field, depending on its [enabled] state and focus.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param interactionSource the [InteractionSource] for this text field
     *
     */
    @Composable
    override fun backgroundColor(
        enabled: Boolean,
        interactionSource: InteractionSource
    ): State<Color> {
        val isFocused = interactionSource.collectIsFocusedAsState()
        // Error state plays no part in the background; only enabled and focus choose the color.
        val target = when {
            !enabled -> disabledBackgroundColor
            isFocused.value -> focusedBackgroundColor
            else -> backgroundColor
        }
        // Same rule as the indicator: the animation runs only while enabled, and a disabled field
        // shows its color without a transition.
        return if (enabled) {
            animateColorAsState(target, tween(durationMillis = 150))
        } else {
            rememberUpdatedState(target)
        }
    }

    /**
     * Represents the text color for this text field, depending on its [enabled] state.
     *
     * @param enabled whether the text field is enabled or disabled
     *
     */
    @SuppressLint("ComposableNaming")
    @Composable
    override fun textColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) textColor else disabledTextColor)

    /**
     * Represents the cursor color for this text field, depending on its [isError] state.
     *
     * @param isError whether the text field's current value is in error
     *
     */
    @Composable
    override fun cursorColor(isError: Boolean): State<Color> =
        rememberUpdatedState(if (isError) errorCursorColor else cursorColor)

    /**
     * Represents the leading icon color for this text field, depending on its [enabled] state and focus.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param interactionSource the [InteractionSource] for this text field
     *
     */
    @Composable
    override fun leadingIconColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource,
    ): State<Color> {
        // Focus is collected as State so the icon recolors when focus moves. Unlike the indicator
        // and background, the change is not animated.
        val isFocused = interactionSource.collectIsFocusedAsState()
        return rememberUpdatedState(
            when {
                // Same order as the indicator: disabled, then error, then focus.
                !enabled -> disabledLeadingIconColor
                isError -> errorLeadingIconColor
                isFocused.value -> focusedLeadingIconColor
                else -> leadingIconColor
            }
        )
    }

    /**
     * Represents the leading icon color for this text field, depending on its [enabled] state.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param isError whether the text field's current value is in error
     *
     */
    @Composable
    override fun leadingIconColor(enabled: Boolean, isError: Boolean): State<Color> =
        rememberUpdatedState(
            when {
                // This overload takes no interaction source, so focus never affects it and the
                // focused leading icon color is not used here.
                !enabled -> disabledLeadingIconColor
                isError -> errorLeadingIconColor
                else -> leadingIconColor
            }
        )

    /**
     * Represents the interactive trailing icon color for this text field, depending on its [enabled] state and focus.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param interactionSource the [InteractionSource] for this text field
     *
     */
    @Composable
    override fun trailingIconColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource,
    ): State<Color> {
        // Focus is collected as State so the trailing icon recolors when focus moves, without
        // animation.
        val isFocused = interactionSource.collectIsFocusedAsState()
        return rememberUpdatedState(
            when {
                // Disabled outranks error, and error outranks focus, matching the leading icon.
                !enabled -> disabledTrailingIconColor
                isError -> errorTrailingIconColor
                isFocused.value -> focusedTrailingIconColor
                else -> trailingIconColor
            }
        )
    }

    /**
     * Represents the trailing icon color for this text field, depending on its [enabled] and [isError] state.
     *
     * @param enabled whether the text field is enabled or disabled
     * @param isError whether the text field's current value is in error
     *
     */
    @Composable
    override fun trailingIconColor(enabled: Boolean, isError: Boolean): State<Color> =
        rememberUpdatedState(
            when {
                // Focus is ignored in this overload, so the focused trailing icon color is not
                // used here.
                !enabled -> disabledTrailingIconColor
                isError -> errorTrailingIconColor
                else -> trailingIconColor
            }
        )

    /**
     * Represents the placeholder color for this text field, depending on its [enabled] state.
     *
     * @param enabled whether the text field is enabled or disabled
     *
     */
    @Composable
    override fun placeholderColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) placeholderColor else disabledPlaceholderColor)
}
