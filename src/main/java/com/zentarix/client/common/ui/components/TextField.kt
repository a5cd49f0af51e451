/*
 * Wraps BasicTextField in the app's look: colours, border width, cursor colour and ripple come
 * from the colors and borderSize objects, looked up by state on each recomposition. One
 * interactionSource is shared by the field, its background, border and ripple, so the focus and
 * press events the field reports drive all of them together.
 * AppTextFieldDefaults.TextFieldDecorationBox draws the placeholder, icons and padding, and
 * FormFieldBox adds the label outside the field.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * The app's text field: a rounded filled box whose border shows focus and error, with an optional
 * label above it (FormFieldBox).
 */
@Composable
fun ZentarixTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: CornerBasedShape = AppTextFieldDefaults.shape,
    colors: ZentarixTextButtonColors = AppTextFieldDefaults.textFieldColors(),
    borderSize: ZentarixElevationDefaults = AppTextFieldDefaults.textFieldBorderSize(),
    contentPadding: PaddingValues = AppTextFieldDefaults.paddingValues(),
) {
    // The text colour depends only on enabled. It is merged into textStyle below, so it overrides
    // any colour the style carries.
    val textColor = colors.textColor(enabled).value
    // The ripple is built from the same interactionSource the field reports to, so presses on the
    // field trigger it.
    val rippleIndication = AppTextFieldDefaults.textFieldRippleIndication().indication(interactionSource).value
    // The caller's modifier goes to FormFieldBox, not to the field, so any size or padding the
    // caller gives applies to the label and the field together.
    FormFieldBox(modifier = modifier, label = label) {
        // Inside, the field fills the box's width and is at least AppTextFieldDefaults.minHeight
        // tall. maxLines defaults to 1 when singleLine is true, otherwise to Int.MAX_VALUE. The
        // border width and colour follow both isError and focus, while the cursor colour follows
        // isError only.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = AppTextFieldDefaults.minHeight)
                .background(colors.backgroundColor(enabled, interactionSource).value, shape)
                .border(
                    width = borderSize.borderSize(enabled, isError, interactionSource).value,
                    color = colors.indicatorColor(enabled, isError, interactionSource).value,
                    shape = shape,
                )
                .indication(interactionSource, rippleIndication),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle.merge(TextStyle(color = textColor)),
            cursorBrush = SolidColor(colors.cursorColor(isError).value),
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            interactionSource = interactionSource,
            singleLine = singleLine,
            maxLines = maxLines,
            decorationBox = { innerTextField ->
                AppTextFieldDefaults.TextFieldDecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = enabled,
                    singleLine = singleLine,
                    visualTransformation = visualTransformation,
                    interactionSource = interactionSource,
                    isError = isError,
                    placeholder = placeholder,
                    leadingIcon = leadingIcon,
                    trailingIcon = trailingIcon,
                    colors = colors,
                    paddings = contentPadding,
                )
            }
        )
    }
}
