/*
 * Builds the password entry field. It fills the width, is tied to the given focus requester and
 * uses a password keyboard whose Done key runs a remembered action built from the current error
 * and callback. The value, change callback and error pass straight through to the password text
 * field.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun EnterPasswordFieldLambda(
    password: String,
    onValueChange: (String) -> Unit,
    passwordError: PasswordError?,
    focusRequester: FocusRequester,
    onImeAction: () -> Unit,
) {
    // Attaching the requester lets the caller move focus into this field from code.
    val fieldModifier = Modifier.fillMaxWidth().focusRequester(focusRequester)
    // Setting Done as the IME action is what sends the keyboard's action key to the onDone handler
    // built below.
    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done
    )
    // Remembered onDone action, recreated when the error state or the callback changes
    val onDone: KeyboardActionScope.() -> Unit = remember(passwordError, onImeAction) {
        NullValueCallbackAction(passwordError, onImeAction)
    }
    PasswordTextField(
        password,
        onValueChange,
        passwordError,
        fieldModifier,
        keyboardOptions,
        KeyboardActions(onDone = onDone),
    )
}
