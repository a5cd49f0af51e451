/*
 * Configures a validator field for email addresses. EmailRules checks the input locally against
 * the platform email pattern. EmailPrompt builds the hint, error and helper texts from those same
 * rules, and no remote validator is used. updateHintAndHelper runs the base update first and then
 * switches the keyboard to email input.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.content.Context
import android.text.InputType
import android.util.Patterns
import app.simpleui.StringResources
import com.zentarix.client.simpleui.validatoredit.RemoteValidator
import com.zentarix.client.simpleui.validatoredit.ValidatorFieldController
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.simpleui.validatoredit.ValidatorMessages
import com.zentarix.client.simpleui.validatoredit.ValidatorRules
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import com.zentarix.sdk.network.networkcall.NetworkCallState

class EmailValidator(inputHint: CharSequence?) : ValidatorFieldController(inputHint) {

    class EmailPrompt(
            private val hint: CharSequence?,
            private val validator: EmailValidator
    ) : ValidatorMessages {

        override fun getHint(context: Context): CharSequence? {
            return hint
        }

        override fun getErrorText(context: Context): CharSequence {
            return context.getString(StringResources.enterProperEmail)
        }

        override fun buildHelperText(
                context: Context,
                inputText: CharSequence?,
                userChosenPrompt: ValidatorViewPromptItem?,
                validationCallStatus: NetworkCallState<Boolean>?
        ): CharSequence {
            return when {
                // With no hint the helper text stays empty, even when the input is invalid.
                hint == null -> {
                    ""
                }
                validator.rules.isValid(inputText) -> {
                    val text = context.getString(StringResources.validEmail)
                    // with(validator) supplies the receiver scope needed to call
                    // highlightTextToSuccessColor on the success text.
                    with(validator) { text.highlightTextToSuccessColor(context) }
                }
                else -> {
                    context.getString(StringResources.enterProperEmail)
                }
            }
        }
    }

    class EmailRules : ValidatorRules {
        override val validationDelay: Long
            get() = Long.MAX_VALUE

        override fun formatPrompt(item: ValidatorViewPromptItem): CharSequence? {
            return null
        }

        override fun isValid(input: CharSequence?): Boolean {
            val email: CharSequence = input?.trim() ?: ""
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }

    override val remoteValidator: RemoteValidator? = null

    /**
     * Passing this lets EmailPrompt reach rules later. rules is assigned only on the next line, so
     * EmailPrompt must not read it during construction.
     */
    override val messages: ValidatorMessages = EmailPrompt(inputHint, this)
    override val rules: ValidatorRules = EmailRules()

    override fun updateHintAndHelper(validator: ValidatorInputView) {
        super.updateHintAndHelper(validator)
        // Set after the super call, so the email input type is what the view ends up with.
        validator.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
