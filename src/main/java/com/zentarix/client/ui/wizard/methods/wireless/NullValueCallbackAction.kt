package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.text.KeyboardActionScope

/**
 * Keyboard action that calls [onNull] when there is no password error.
 */
internal class NullValueCallbackAction(
    private val passwordError: PasswordError?,
    private val onNull: () -> Unit,
) : (KeyboardActionScope) -> Unit {
    /**
     * passwordError is fixed when the action is built; a changed error needs a new instance.
     */
    override fun invoke(scope: KeyboardActionScope) {
        if (passwordError == null) onNull()
    }
}
