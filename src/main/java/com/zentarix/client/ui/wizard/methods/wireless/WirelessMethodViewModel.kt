/*
 * Holds the state of two dialogs as StateFlows that are null while hidden: a password form for a
 * chosen network, and a dialog for adding a network by hand. Subclasses open them through the show
 * methods, which seed blank state whose callbacks point back here. Each edit copies the state and
 * rechecks the password against the characters the camera model forbids. Done is passed to
 * abstract methods, and dismissing resets the flow to null.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.lifecycle.ViewModel
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class WirelessMethodViewModel(cameraModelId: String?) : ViewModel() {

    private val mutablePasswordForm: MutableStateFlow<EnterPasswordDialogUiState?> = MutableStateFlow(null)
    private val mutableAddNetworkState: MutableStateFlow<AddNetworkDialogUiState?> = MutableStateFlow(null)
    /**
     * The set is looked up once by model id. A null or unlisted id gives an empty set, so no
     * character is flagged.
     */
    private val forbiddenCharacters: Set<Char> = FORBIDDEN_CHARACTERS_BY_MODEL[cameraModelId] ?: emptySet()

    companion object {

        const val MIN_PASSWORD_LENGTH = 8

        /** Signal levels the network list tells apart: one icon each in wifi_signal_icons. */
        const val SIGNAL_LEVEL_COUNT = 5

        private val DEFAULT_DESTINATION_ID = 4

        @JvmStatic
        protected fun getDestinationId(): Int {
            return DEFAULT_DESTINATION_ID
        }

        // Model ids are matched exactly, so each spelling of a model needs its own entry.
        private val FORBIDDEN_CHARACTERS_BY_MODEL = mapOf(
            "cute-2" to setOf('&'),
            "Zentarix-Cute-2" to setOf('&'),
            "cute-360" to setOf('&'),
            "Zentarix-Cute-360" to setOf('&'),
        )
    }

    val addNetworkState: StateFlow<AddNetworkDialogUiState?> = mutableAddNetworkState.asStateFlow()

    private fun updatePassword(password: String) {
        // While the dialog is hidden the state is null and the copy stays null, so a late callback
        // cannot reopen it.
        mutableAddNetworkState.update {
            it?.copy(password = password, passwordError = findInvalidCharacter(password))
        }
    }

    private fun updateProtectionType(protectionType: ProtectionType) {
        mutableAddNetworkState.update { current ->
            if (protectionType == ProtectionType.Open) {
                current?.copy(protectionType = protectionType, password = "", passwordError = null)
            } else {
                current?.copy(protectionType = protectionType)
            }
        }
    }

    private fun updateSsid(ssid: String) {
        mutableAddNetworkState.update {
            it?.copy(ssid = ssid)
        }
    }

    protected abstract fun connectToNetwork(ssid: String)

    /**
     * Handles 'Done' action from the add network dialog.
     */
    protected abstract fun onNetworkDialogConfirmed()

    val passwordForm: StateFlow<EnterPasswordDialogUiState?> = mutablePasswordForm.asStateFlow()

    private fun updateFormPassword(password: String) {
        mutablePasswordForm.update {
            it?.copy(password = password, passwordError = findInvalidCharacter(password))
        }
    }

    /**
     * Only the first forbidden character is reported: with '&' forbidden, "a&b&" gives
     * InvalidCharacter('&') and "abc" gives null.
     */
    private fun findInvalidCharacter(password: String): PasswordError? =
        password.firstOrNull { it in forbiddenCharacters }?.let(PasswordError::InvalidCharacter)

    protected fun showAddNetworkDialog() {
        // This replaces any dialog in progress with blank fields and WPA2 as the default
        // protection. Done does not close the dialog; a subclass must call hideAddNetworkDialog.
        mutableAddNetworkState.value =
            AddNetworkDialogUiState(
                ssid = "",
                protectionType = ProtectionType.Wpa2,
                password = "",
                passwordError = null,
                onSsidChange = ::updateSsid,
                onProtectionTypeChange = ::updateProtectionType,
                onPasswordChange = ::updatePassword,
                onDone = ::onNetworkDialogConfirmed,
                onDismiss = ::dismissAddNetworkDialog,
            )
    }

    protected fun showPasswordForm(ssid: String) {
        // The ssid becomes the title and is captured by onDone, so Done calls connectToNetwork for
        // the network the form was opened for while leaving the form shown.
        mutablePasswordForm.value =
            EnterPasswordDialogUiState(
                title = ssid,
                password = "",
                passwordError = null,
                onPasswordChange = ::updateFormPassword,
                onDone = { connectToNetwork(ssid) },
                onDismiss = ::dismissPasswordForm
            )
    }

    /**
     * This private wrapper is bound as onDismiss, while the protected hide method lets subclasses
     * close the dialog themselves.
     */
    private fun dismissAddNetworkDialog() {
        hideAddNetworkDialog()
    }

    private fun dismissPasswordForm() {
        hidePasswordForm()
    }

    protected fun hideAddNetworkDialog() {
        mutableAddNetworkState.value = null
    }

    protected fun hidePasswordForm() {
        mutablePasswordForm.value = null
    }
}
