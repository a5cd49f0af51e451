package com.zentarix.client.common.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.ThemeColors

/**
 * Contains default values used by Primary styled text ui.
 */
object AppTextFieldDefaults {
    /**
     * The default indicator stroke thickness used by Primary styled text ui. It allows
     * developers customization of the indicator size.
     */
    private val indicatorThicknessValue = TextFieldDefaults.UnfocusedBorderThickness

    /**
     * Default height for Primary styled text ui.
     */
    private val minHeightValue = 48.dp

    /**
     * Default shape for Primary styled text ui.
     */
    private val shapeValue = RoundedCornerShape(6.dp)

    /**
     * The default focused border width used by Primary styled text ui.
     */
    private val focusedBorderWidth = 2.dp

    /**
     * The default unfocused border width used by Primary styled text ui.
     */
    private val unfocusedBorderWidth = 0.dp

    /**
     * The default error border width used by Primary styled text ui.
     */
    private val errorBorderWidth = 1.dp

    /**
     * The default horizontal padding for the text field.
     */
    private val horizontalPaddingValue = 16.dp

    /**
     * The default vertical padding for the text field.
     */
    private val verticalPaddingValue = 12.dp

    /**
     * These public values expose the private defaults above, so editing a private value changes
     * what every caller reads here.
     */
    val indicatorThickness = indicatorThicknessValue
    val minHeight = minHeightValue
    val shape = shapeValue
    val horizontalPadding = horizontalPaddingValue
    /**
     * With no arguments this gives 16.dp at start and end and 12.dp at top and bottom. Each side
     * can be overridden on its own, so paddingValues(top = 0.dp) gives 16, 0, 16, 12.
     */
    fun paddingValues(
        start: Dp = horizontalPaddingValue,
        top: Dp = verticalPaddingValue,
        end: Dp = horizontalPaddingValue,
        bottom: Dp = verticalPaddingValue
    ) = PaddingValues(start, top, end, bottom)

    /**
     * Creates a [AppTextFieldBorderSize] that represents the border stroke
     * of a Primary styled text ui in different states.
     *
     * @param focusedBorder border stroke's width when the ui is enabled and focused.
     * @param unfocusedBorder border stroke's width when the ui is enabled and not focused.
     * @param disabledBorder border stroke's width when the ui is disabled.
     * @param errorBorder border stroke's width when the ui is in error state.
     */
    @Composable
    fun textFieldBorderSize(
        focusedBorder: Dp = focusedBorderWidth,
        unfocusedBorder: Dp = unfocusedBorderWidth,
        disabledBorder: Dp = unfocusedBorder,
        errorBorder: Dp = errorBorderWidth,
    ): AppTextFieldBorderSize {
        // disabledBorder defaults to whatever unfocusedBorder resolves to. With the defaults that
        // is 0.dp, so a disabled field shows no border. Overriding unfocusedBorder alone also
        // changes the disabled width.
        return DefaultZentarixTextFieldBorderSize(
            focusedBorder,
            unfocusedBorder,
            disabledBorder,
            errorBorder
        )
    }

    /**
     * Creates a [AppTextFieldColors] that represents the default input text, container, and content
     * (including label, placeholder, leading and trailing icons) colors used in
     * Primary styled text ui in different states.
     *
     * @param textColor the color used for the input text of this text field
     * @param disabledTextColor the color used for the input text of this text field when disabled
     * @param backgroundColor the background color for this text field
     * @param focusedBackgroundColor the background color for this text field when focused
     * @param disabledBackgroundColor the background color for this text field when disabled
     * @param cursorColor the cursor color for this text field
     * @param errorCursorColor the cursor color for this text field when in error state
     * @param focusedIndicatorColor the indicator color for this text field when focused
     * @param unfocusedIndicatorColor the indicator color for this text field when not focused
     * @param leadingIconColor the leading icon color for this text field
     * @param errorIndicatorColor the indicator color for this text field when in error state
     * @param focusedLeadingIconColor the leading icon color for this text field when focused
     * @param disabledLeadingIconColor the leading icon color for this text field when disabled
     * @param errorLeadingIconColor the leading icon color for this text field when in error state
     * @param trailingIconColor the trailing icon color for this text field
     * @param focusedTrailingIconColor the trailing icon color for this text field when focused
     * @param disabledTrailingIconColor the trailing icon color for this text field when disabled
     * @param errorTrailingIconColor the trailing icon color for this text field when in error state
     * @param labelColor the color used for the label of this text field
     * @param placeholderColor the color used for the placeholder of this text field
     * @param disabledPlaceholderColor the color used for the placeholder of this text field when
     * disabled
     */
    @Composable
    fun textFieldColors(
        textColor: Color = AppTheme.colors.primaryText,
        disabledTextColor: Color = textColor.copy(alpha = ContentAlpha.disabled),
        backgroundColor: Color = textFieldBackground(AppTheme.colors),
        focusedBackgroundColor: Color = backgroundColor.copy(alpha = 0f),
        disabledBackgroundColor: Color = backgroundColor.copy(alpha = 0.5f),
        cursorColor: Color = AppTheme.colors.accent,
        errorCursorColor: Color = AppTheme.colors.danger,
        focusedIndicatorColor: Color = AppTheme.colors.accent,
        unfocusedIndicatorColor: Color = focusedIndicatorColor.copy(alpha = 0f),
        leadingIconColor: Color = textFieldIcon(AppTheme.colors),
        errorIndicatorColor: Color = AppTheme.colors.danger,
        focusedLeadingIconColor: Color = textFieldIcon(AppTheme.colors),
        disabledLeadingIconColor: Color = focusedLeadingIconColor,
        errorLeadingIconColor: Color = focusedLeadingIconColor.copy(alpha = ContentAlpha.disabled),
        trailingIconColor: Color = focusedLeadingIconColor,
        focusedTrailingIconColor: Color = textFieldIcon(AppTheme.colors),
        disabledTrailingIconColor: Color = focusedTrailingIconColor,
        errorTrailingIconColor: Color = focusedTrailingIconColor.copy(alpha = ContentAlpha.disabled),
        labelColor: Color = focusedTrailingIconColor,
        placeholderColor: Color = AppTheme.colors.secondaryText,
        disabledPlaceholderColor: Color = placeholderColor.copy(alpha = ContentAlpha.disabled),
    ): AppTextFieldColors {
        // Later defaults are built from earlier parameters, so overriding one also shifts the ones
        // that derive from it. For example, passing focusedIndicatorColor = Color.Red makes
        // unfocusedIndicatorColor a fully transparent red. The focused background is the unfocused
        // one at alpha 0, and the disabled background is the same color at alpha 0.5.
        return DefaultZentarixTextFieldColors(
            textColor = textColor,
            disabledTextColor = disabledTextColor,
            backgroundColor = backgroundColor,
            focusedBackgroundColor = focusedBackgroundColor,
            disabledBackgroundColor = disabledBackgroundColor,
            cursorColor = cursorColor,
            errorCursorColor = errorCursorColor,
            focusedIndicatorColor = focusedIndicatorColor,
            unfocusedIndicatorColor = unfocusedIndicatorColor,
            errorIndicatorColor = errorIndicatorColor,
            disabledIndicatorColor = unfocusedIndicatorColor,
            leadingIconColor = leadingIconColor,
            focusedLeadingIconColor = focusedLeadingIconColor,
            disabledLeadingIconColor = disabledLeadingIconColor,
            errorLeadingIconColor = errorLeadingIconColor,
            trailingIconColor = trailingIconColor,
            focusedTrailingIconColor = focusedTrailingIconColor,
            disabledTrailingIconColor = disabledTrailingIconColor,
            errorTrailingIconColor = errorTrailingIconColor,
            placeholderColor = placeholderColor,
            disabledPlaceholderColor = disabledPlaceholderColor
        )
    }

    /** The colors of a text field on the theme's background. */
    @Composable
    fun colors(): AppTextFieldColors = textFieldColors()

    /** The colors of a text field on a gray screen: a darker field. */
    @Composable
    fun grayColors(): AppTextFieldColors = textFieldColors(backgroundColor = AppTheme.colors.surfaceVariant)

    /**
     * Default white [AppTextFieldColors] that represents the default input text, container,
     * and content (including label, placeholder, leading and trailing icons) colors used in
     * Material [TextField] in different states.
     */
    val WhiteTextFieldColors: AppTextFieldColors
        /**
         * Because the getter is composable, each read builds a new set from the current theme.
         * Only the cursor and the focused indicator are set to white. The unfocused indicator then
         * derives from that white at alpha 0, and every other color keeps its theme default.
         */
        @Composable
        get() = textFieldColors(
            cursorColor = Color.White,
            focusedIndicatorColor = Color.White
        )

    /**
     * Creates a [AppTextFieldColors] that represents the default input text, container, and content
     * (including label, placeholder, leading and trailing icons) colors used in
     * Primary styled exposed dropdown menu text ui in
     * different states.
     *
     * @param textColor the color used for the input text of this text field
     * @param disabledTextColor the color used for the input text of this text field when disabled
     * @param backgroundColor the background color for this text field
     * @param focusedBackgroundColor the background color for this text field when focused
     * @param disabledBackgroundColor the background color for this text field when disabled
     * @param cursorColor the cursor color for this text field
     * @param errorCursorColor the cursor color for this text field when in error state
     * @param focusedIndicatorColor the indicator color for this text field when focused
     * @param unfocusedIndicatorColor the indicator color for this text field when not focused
     * @param leadingIconColor the leading icon color for this text field
     * @param errorIndicatorColor the indicator color for this text field when in error state
     * @param focusedLeadingIconColor the leading icon color for this text field when focused
     * @param disabledLeadingIconColor the leading icon color for this text field when disabled
     * @param errorLeadingIconColor the leading icon color for this text field when in error state
     * @param trailingIconColor the trailing icon color for this text field
     * @param focusedTrailingIconColor the trailing icon color for this text field when focused
     * @param disabledTrailingIconColor the trailing icon color for this text field when disabled
     * @param errorTrailingIconColor the trailing icon color for this text field when in error state
     * @param labelColor the color used for the label of this text field
     * @param placeholderColor the color used for the placeholder of this text field
     * @param disabledPlaceholderColor the color used for the placeholder of this text field when
     * disabled
     */
    @Composable
    fun exposedDropdownMenuTextFieldColors(
        textColor: Color = AppTheme.colors.primaryText,
        disabledTextColor: Color = textColor.copy(alpha = ContentAlpha.disabled),
        backgroundColor: Color = textFieldBackground(AppTheme.colors),
        focusedBackgroundColor: Color = backgroundColor.copy(alpha = 0f),
        disabledBackgroundColor: Color = backgroundColor.copy(alpha = 0.5f),
        cursorColor: Color = AppTheme.colors.accent,
        errorCursorColor: Color = AppTheme.colors.danger,
        focusedIndicatorColor: Color = AppTheme.colors.accent,
        unfocusedIndicatorColor: Color = focusedIndicatorColor.copy(alpha = 0f),
        leadingIconColor: Color = textFieldIcon(AppTheme.colors),
        errorIndicatorColor: Color = AppTheme.colors.danger,
        focusedLeadingIconColor: Color = textFieldIcon(AppTheme.colors),
        disabledLeadingIconColor: Color = focusedLeadingIconColor,
        errorLeadingIconColor: Color = focusedLeadingIconColor.copy(alpha = ContentAlpha.disabled),
        trailingIconColor: Color = focusedLeadingIconColor,
        focusedTrailingIconColor: Color = textFieldIcon(AppTheme.colors),
        disabledTrailingIconColor: Color = AppTheme.colors.accent,
        errorTrailingIconColor: Color = focusedTrailingIconColor.copy(alpha = ContentAlpha.disabled),
        labelColor: Color = focusedTrailingIconColor,
        placeholderColor: Color = AppTheme.colors.secondaryText,
        disabledPlaceholderColor: Color = placeholderColor.copy(alpha = ContentAlpha.disabled),
    ): AppTextFieldColors {
        // This differs from textFieldColors only in disabledTrailingIconColor. That value defaults
        // to the theme accent rather than following focusedTrailingIconColor, so it is unaffected
        // when the focused trailing icon color is overridden.
        return DefaultZentarixTextFieldColors(
            textColor = textColor,
            disabledTextColor = disabledTextColor,
            backgroundColor = backgroundColor,
            focusedBackgroundColor = focusedBackgroundColor,
            disabledBackgroundColor = disabledBackgroundColor,
            cursorColor = cursorColor,
            errorCursorColor = errorCursorColor,
            focusedIndicatorColor = focusedIndicatorColor,
            unfocusedIndicatorColor = unfocusedIndicatorColor,
            errorIndicatorColor = errorIndicatorColor,
            disabledIndicatorColor = unfocusedIndicatorColor,
            leadingIconColor = leadingIconColor,
            focusedLeadingIconColor = focusedLeadingIconColor,
            disabledLeadingIconColor = disabledLeadingIconColor,
            errorLeadingIconColor = errorLeadingIconColor,
            trailingIconColor = trailingIconColor,
            focusedTrailingIconColor = focusedTrailingIconColor,
            disabledTrailingIconColor = disabledTrailingIconColor,
            errorTrailingIconColor = errorTrailingIconColor,
            placeholderColor = placeholderColor,
            disabledPlaceholderColor = disabledPlaceholderColor
        )
    }

    /**
     * Creates a [AppBarRippleStyle] that represents the ripple indication into a Primary styled
     * text ui in different states.
     *
     * @param rippleColor the color used for the ripple indication.
     */
    @Composable
    fun textFieldRippleIndication(
        rippleColor: Color = textFieldRipple(AppTheme.colors)
    ): AppBarRippleStyle {
        // The default ripple color depends on whether the current theme is light, and the color is
        // read as a resource during composition.
        return DefaultZentarixTextFieldRippleIndication(rippleColor)
    }

    /**
     * Creates the visual state of the text field decoration
     *
     * @param value the input text to be shown in [TextField].
     * @param innerTextField the input text field to be decorated. Typically this is a core text
     * field part of [TextField] at
     * its default state with no decorations.
     * @param enabled controls the enabled state of [TextField] - when `false`, [TextField] will not
     * be responsive to user input, and it will appear visually disabled.
     * @param singleLine to be passed by the text field decoration - indicates if the [TextField] is a
     * single line text field
     * @param visualTransformation transforms the visual representation of the input [value]
     * @param interactionSource the [MutableInteractionSource] representing the stream of
     * [Interaction]s for this text field, functionality such as border and indicator responding to
     * presses and hovers.
     * @param isError indicates if the text field's current value is in error. If true, the
     * indicator will be displayed in [colors]'s error color.
     * @param placeholder the optional placeholder to be displayed when the input text is empty
     * @param leadingIcon the optional leading icon to be displayed at the beginning of the text
     * container
     * @param trailingIcon the optional trailing icon to be displayed at the end of the text
     * container
     * @param colors [TextFieldColors] that will be used to resolve the colors used for this text
     * field in different states. See [textFieldColors].
     * @param paddings paddings for the control part of [TextField]
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    internal fun TextFieldDecorationBox(
        value: String,
        innerTextField: @Composable () -> Unit,
        enabled: Boolean,
        singleLine: Boolean,
        visualTransformation: VisualTransformation,
        interactionSource: MutableInteractionSource,
        isError: Boolean = false,
        placeholder: @Composable (() -> Unit)? = null,
        leadingIcon: @Composable (() -> Unit)? = null,
        trailingIcon: @Composable (() -> Unit)? = null,
        colors: TextFieldColors = textFieldColors(),
        paddings: PaddingValues = paddingValues(),
    ) {
        // The decoration box draws nothing behind the text; any background or border has to be drawn around it by the caller. No label slot is
        // passed, so labelColor has no effect here. The default colors compile only because the
        // value from textFieldColors() is accepted as a TextFieldColors.
        TextFieldDefaults.TextFieldDecorationBox(
            value = value,
            innerTextField = innerTextField,
            enabled = enabled,
            singleLine = singleLine,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            isError = isError,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            placeholder = placeholder,
            colors = colors,
            contentPadding = paddings
        )
    }

    /**
     * The color is chosen by theme.isLight and resolved through colorResource. It can therefore
     * only be read inside composition, and it follows a theme switch on recomposition.
     */
    @Composable
    private fun textFieldBackground(theme: ThemeColors): Color {
        return if (theme.isLight) {
            colorResource(R.color.text_field_background_light)
        } else {
            colorResource(R.color.text_field_background_dark)
        }
    }

    /**
     * The icon color is chosen the same way as the background: by theme.isLight, resolved as a
     * resource during composition. Both the leading and trailing focused icon defaults come from
     * here.
     */
    @Composable
    private fun textFieldIcon(theme: ThemeColors): Color {
        return if (theme.isLight) {
            colorResource(R.color.text_field_icon_light)
        } else {
            colorResource(R.color.text_field_icon_dark)
        }
    }

    /**
     * This picks between the light and dark ripple resources using theme.isLight. It is the only
     * source of the default rippleColor.
     */
    @Composable
    private fun textFieldRipple(theme: ThemeColors): Color {
        return if (theme.isLight) {
            colorResource(R.color.text_field_ripple_light)
        } else {
            colorResource(R.color.text_field_ripple_dark)
        }
    }
}
