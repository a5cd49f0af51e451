/*
 * Renders a full-width, single-line text field for a network name, fully controlled by the caller
 * through name and onNameChange.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import com.zentarix.client.common.ui.components.ZentarixTextField

@Composable
fun ChooseNetworkNameField(
    name: String,
    onNameChange: (String) -> Unit
) {
    // This composable holds no text state itself; the shown text is whatever name the caller
    // passes in.
    ZentarixTextField(
        value = name,
        onValueChange = onNameChange,
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Next,
        ),
        singleLine = true,
    )
}
