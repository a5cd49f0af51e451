package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * Password dialog content: a full-width password field that takes focus from the given requester
 * and runs the done action when the keyboard's Done key is pressed.
 */
internal class EnterPasswordFieldLambda(
    private val password: String,
    private val onValueChange: (String) -> Unit,
    private val passwordError: PasswordError,
    private val modifier: FocusRequester,
    private val onImeAction: () -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {

    override operator fun invoke(composer: Composer, i: Int) {
        // Skips the body when the composer allows skipping and the caller's flags show no input
        // changed; the earlier output is kept.
        if ((i and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -885533505,
                i,
                -1,
                "com.zentarix.client.ui.wizard.methods.wireless.EnterPasswordDialog.<anonymous>.<anonymous> (ChooseNetworkDialogs.kt:86)"
            )
        }
        val fieldModifier = Modifier.fillMaxWidth().focusRequester(modifier)
        val keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        )
        // Remembered onDone action, recreated when the error state or the callback changes
        composer.startReplaceableGroup(511388516)
        val invalid = composer.changed(passwordError) or composer.changed(onImeAction)
        var onDone = composer.rememberedValue()
        // Composer.Empty means nothing is stored yet, so the first composition always builds the
        // action.
        if (invalid || onDone == Composer.Empty) {
            onDone = NullValueCallbackAction(passwordError, onImeAction)
            composer.updateRememberedValue(onDone)
        }
        composer.endReplaceableGroup()
        val keyboardActions = KeyboardActions(
            onDone = onDone as KeyboardActionScope.() -> Unit
        )
        // Text changes go straight to onValueChange; only the keyboard Done key goes through the
        // remembered action.
        showPasswordTextField(
            password,
            onValueChange,
            passwordError,
            fieldModifier,
            keyboardOptions,
            keyboardActions,
            composer,
            ((changed shr 3) and 896) or (((changed shr 3) and 14) or ((changed shr 3) and 112)) or (KeyboardActions.`$stable` shl 15),
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
