/*
 * Holds the fields of the add-network dialog together with the callbacks the dialog calls to
 * report edits, confirmation and dismissal.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType

data class AddNetworkDialogUiState(
    val ssid: String,
    val protectionType: ProtectionType,
    val password: String,
    val passwordError: PasswordError?,
    val onSsidChange: (String) -> Unit,
    val onProtectionTypeChange: (ProtectionType) -> Unit,
    val onPasswordChange: (String) -> Unit,
    val onDone: () -> Unit,
    val onDismiss: () -> Unit
)
