/*
 * Turns a Boolean callback into enabling or disabling a button element together with its view;
 * SignUpFormFragment uses it to follow agreement acceptance.
 */
package com.zentarix.client.ui.signup.fragments

import android.view.View
import app.simpleui.ButtonElement
import app.simpleui.setButtonEnabled

internal class ButtonEnabledObserver(
    private val buttonPair: Pair<ButtonElement, View>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        buttonPair.setButtonEnabled(value)
    }
}
