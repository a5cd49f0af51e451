/*
 * Shows a full-width password field whose keyboard Done key calls onEmpty only while passwordError
 * is null; text changes go straight to onValueChange.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun PasswordFieldContent(
    value: String,
    onValueChange: (String) -> Unit,
    passwordError: PasswordError?,
    onEmpty: () -> Unit,
) {
    // Keyed on passwordError and onEmpty, so Done never acts on a stale error or callback.
    val onDone: KeyboardActionScope.() -> Unit = remember(passwordError, onEmpty) {
        {
            // With an error present, pressing Done is ignored.
            if (passwordError == null) {
                onEmpty()
            }
        }
    }
    // The Password keyboard type with ImeAction.Done shows a Done key, and KeyboardActions routes
    // it to the remembered onDone.
    PasswordTextField(
        value = value,
        onValueChange = onValueChange,
        passwordError = passwordError,
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = onDone)
    )
}
