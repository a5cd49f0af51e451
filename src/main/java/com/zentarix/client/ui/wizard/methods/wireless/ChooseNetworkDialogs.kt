/*
 * Builds the Compose dialogs the wireless wizard uses to add a network by hand or to enter a
 * password for a chosen one. Each public dialog has two overloads: one unpacks a UI-state object
 * into callbacks, and the other lays out form fields inside the shared BaseDialog frame. The
 * frame's OK button and the password field's IME Done action are both gated on passwordError being
 * null, so the caller's validation decides whether either can confirm. PasswordTextField and
 * ProtectionTypeExposedDropdownMenu hold only local UI state (visibility and expansion); every
 * value change goes back through the callbacks.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.zentarix.client.LayoutIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppTextFieldDefaults
import com.zentarix.client.common.ui.components.FormFieldBox
import com.zentarix.client.common.ui.components.ZentarixTextField
import com.zentarix.client.common.ui.components.PasswordTextFieldDefaults
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType

@Composable
fun AddNetworkDialog(dialogUiState: AddNetworkDialogUiState) {
    // Forwards the state object's fields, passing onDismiss as both the Cancel handler and the
    // dismiss-request handler, so both paths close the dialog the same way.
    AddNetworkDialog(
        ssid = dialogUiState.ssid,
        onSsidChange = dialogUiState.onSsidChange,
        protectionType = dialogUiState.protectionType,
        onProtectionTypeChange = dialogUiState.onProtectionTypeChange,
        password = dialogUiState.password,
        onPasswordChange = dialogUiState.onPasswordChange,
        passwordError = dialogUiState.passwordError,
        onDoneClick = dialogUiState.onDone,
        onCancelClick = dialogUiState.onDismiss,
        onDismissRequest = dialogUiState.onDismiss
    )
}

@Composable
fun AddNetworkDialog(
    ssid: String,
    onSsidChange: (String) -> Unit,
    protectionType: ProtectionType,
    onProtectionTypeChange: (ProtectionType) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordError: PasswordError?,
    onDoneClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // Confirm follows passwordError alone, not protectionType. If the caller leaves an error set
    // while Open is chosen, OK stays disabled even though the password field is hidden.
    BaseDialog(
        title = stringResource(ResourceIds.add_network_title),
        confirmEnabled = passwordError == null,
        onConfirm = onDoneClick,
        onCancel = onCancelClick,
        onDismissRequest = onDismissRequest
    ) {
        // Each field builds its modifier and hands it to FormFieldBox through let. This gives
        // every row full width and 8dp vertical spacing.
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8f.dp)
            .let {
                FormFieldBox(
                    modifier = it,
                    label = {
                        Text(text = stringResource(ResourceIds.ssid))
                    }
                ) {
                    ZentarixTextField(
                        value = ssid,
                        onValueChange = onSsidChange,
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            }
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8f.dp)
            .let {
                FormFieldBox(
                    modifier = it,
                    label = {
                        Text(text = stringResource(ResourceIds.protection_type))
                    }
                ) {
                    // The dropdown only reports the new type upward. The password row below
                    // appears or disappears after the caller passes back the updated
                    // protectionType.
                    ProtectionTypeExposedDropdownMenu(
                        protectionType = protectionType,
                        onProtectionTypeChange = onProtectionTypeChange
                    )
                }
            }
        // An Open network takes no password, so the password row is left out of composition
        // entirely.
        if (protectionType != ProtectionType.Open) {
            Modifier
                .fillMaxWidth()
                .padding(vertical = 8f.dp)
                .let {
                    FormFieldBox(
                        modifier = it,
                        label = {
                            Text(text = stringResource(ResourceIds.password))
                        }
                    ) {
                        // Done confirms only when there is no error, which matches the disabled OK
                        // button.
                        PasswordTextField(
                            value = password,
                            onValueChange = onPasswordChange,
                            passwordError = passwordError,
                            keyboardActions = KeyboardActions(
                                onDone = { if (passwordError == null) onDoneClick() },
                                onGo = { onDoneClick() }
                            )
                        )
                    }
                }
        }
    }
}

@Composable
fun EnterPasswordDialog(dialogUiState: EnterPasswordDialogUiState) {
    // Same unpacking as the add-network overload: onDismiss serves as both Cancel and the dismiss
    // request.
    EnterPasswordDialog(
        title = dialogUiState.title,
        password = dialogUiState.password,
        onPasswordChange = dialogUiState.onPasswordChange,
        passwordError = dialogUiState.passwordError,
        onDoneClick = dialogUiState.onDone,
        onCancelClick = dialogUiState.onDismiss,
        onDismissRequest = dialogUiState.onDismiss
    )
}

@Composable
fun EnterPasswordDialog(
    title: String,
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordError: PasswordError?,
    onDoneClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // Here the title comes from the caller rather than a resource, so the wireless wizard can show
    // it.
    BaseDialog(
        title = title,
        confirmEnabled = passwordError == null,
        onConfirm = onDoneClick,
        onCancel = onCancelClick,
        onDismissRequest = onDismissRequest
    ) {
        val windowInfo = LocalWindowInfo.current
        // The remembered requester survives recomposition, so the effect below and the text
        // field's modifier refer to the same instance.
        val focusRequester = remember { FocusRequester() }

        // Focus the password field once the dialog window is focused
        LaunchedEffect(windowInfo, focusRequester) {
            // The collection runs as long as the dialog stays composed. Focus is therefore
            // requested again each time the dialog window regains focus, not only the first time.
            snapshotFlow { windowInfo.isWindowFocused }.collect { isWindowFocused ->
                if (isWindowFocused) {
                    focusRequester.requestFocus()
                }
            }
        }

        Modifier
            .fillMaxWidth()
            .padding(vertical = 8f.dp)
            .let {
                FormFieldBox(
                    modifier = it,
                    label = {
                        Text(text = stringResource(ResourceIds.password))
                    }
                ) {
                    // The focusRequester modifier attaches the requester that the effect above
                    // targets.
                    PasswordTextField(
                        value = password,
                        onValueChange = onPasswordChange,
                        passwordError = passwordError,
                        keyboardActions = KeyboardActions(
                            onDone = { if (passwordError == null) onDoneClick() },
                            onGo = { onDoneClick() }
                        ),
                        modifier = Modifier.focusRequester(focusRequester)
                    )
                }
            }
    }
}

/**
 * Shared frame: a centred title, the caller's content in a Column, then a right-aligned Cancel and
 * OK row. The OK button is disabled when confirmEnabled is false.
 */
@Composable
private fun BaseDialog(
    title: String,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The outer 16dp padding keeps the surface off the screen edges. Width stays between 280dp
        // and 560dp, and height is capped at 560dp.
        Surface(
            modifier = Modifier
                .padding(16f.dp)
                .sizeIn(
                    minWidth = 280f.dp,
                    maxWidth = 560f.dp,
                    maxHeight = 560f.dp
                ),
            shape = AppTheme.shapes.medium
        ) {
            Column {
                // The title gets 24dp of padding above and on each side, so long titles wrap
                // inside the margins.
                Text(
                    text = title,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(top = 24f.dp)
                        .padding(horizontal = 24f.dp)
                        .align(alignment = Alignment.CenterHorizontally)
                )

                // Spacing from top to bottom is 24dp after the title, 16dp before the buttons and
                // 24dp below them.
                Spacer(modifier = Modifier.height(24f.dp))

                content()

                Spacer(modifier = Modifier.height(16f.dp))

                Row(
                    modifier = Modifier
                        .padding(horizontal = 8f.dp)
                        .align(alignment = Alignment.End)
                ) {
                    OutlinedButton(
                        onClick = onCancel
                    ) {
                        Text(text = stringResource(android.R.string.cancel))
                    }

                    Spacer(modifier = Modifier.width(8f.dp))

                    // Tapping a disabled OK does nothing, so onConfirm only runs while
                    // confirmEnabled is true.
                    Button(
                        onClick = onConfirm,
                        enabled = confirmEnabled
                    ) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                }

                Spacer(modifier = Modifier.height(24f.dp))
            }
        }
    }
}

/**
 * Wraps a single-line text field with a show/hide toggle and an optional caption beneath it that
 * explains the error. Callers supply the IME actions and options.
 */
@Composable
internal fun PasswordTextField(
    value: String,
    onValueChange: (String) -> Unit,
    passwordError: PasswordError?,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Visibility starts true, so the password is readable until the user taps the trailing icon.
    var visible by remember { mutableStateOf(true) }
    Column(modifier = modifier) {
        // The field is marked as an error whenever passwordError is set. The visual transformation
        // is then chosen from the current visibility flag.
        ZentarixTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                PasswordTextFieldDefaults.TrailingIcon(
                    passwordVisible = visible,
                    onIconClick = { visible = !visible }
                )
            },
            isError = passwordError != null,
            visualTransformation = PasswordTextFieldDefaults.visualTransformation(visible),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true
        )
        if (passwordError != null) {
            // Maps each error case to a localized message. For InvalidCharacter, the offending
            // character is passed in as the format argument.
            val text = when (passwordError) {
                is PasswordError.InvalidCharacter -> stringResource(
                    ResourceIds.password_invalid_character,
                    passwordError.character
                )
            }

            // The caption uses error colour and caption style. Its baseline sits 16dp below the
            // field, and its horizontal inset matches the text field's padding so the texts line
            // up.
            Text(
                text = text,
                modifier = Modifier
                    .paddingFromBaseline(top = 16f.dp)
                    .padding(horizontal = AppTextFieldDefaults.horizontalPadding),
                style = AppTheme.typography.caption,
                color = AppTheme.colors.error
            )
        }
    }
}

/**
 * Shows the chosen protection type in a read-only field with a menu of all types. Picking an entry
 * closes the menu and reports the enum constant.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ProtectionTypeExposedDropdownMenu(
    protectionType: ProtectionType,
    onProtectionTypeChange: (ProtectionType) -> Unit,
    modifier: Modifier = Modifier
) {
    // This expansion state is local; the selection itself is owned by the caller.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier.onFocusChanged {
            if (it.isFocused) {
                expanded = true
            }
        }
    ) {
        // The enum array is remembered so the menu reuses one copy across recompositions.
        val protectionTypes = remember { ProtectionType.values() }
        // Labels are matched to types by position. The string array must follow the enum's
        // declaration order and have at least as many entries as there are constants, otherwise
        // indexing by ordinal goes out of range.
        val protectionTypesItems = stringArrayResource(LayoutIds.protection_types)

        // Since the field is read-only, onValueChange is a no-op. The text is the label at the
        // current type's ordinal, so the third constant (ordinal 2) shows item 2.
        ZentarixTextField(
            value = protectionTypesItems[protectionType.ordinal],
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth(),
            singleLine = true,
            readOnly = true,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            colors = AppTextFieldDefaults.exposedDropdownMenuTextFieldColors()
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // The index here is the same position used for the field's label, so each menu row and
            // the selected text come from the same string entry.
            protectionTypes.forEachIndexed { index, type ->
                DropdownMenuItem(
                    onClick = {
                        expanded = false
                        onProtectionTypeChange(type)
                    }
                ) {
                    Text(text = protectionTypesItems[index])
                }
            }
        }
    }
}
