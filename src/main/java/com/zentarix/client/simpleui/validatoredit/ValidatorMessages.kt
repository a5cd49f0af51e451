package com.zentarix.client.simpleui.validatoredit

import android.content.Context
import com.zentarix.sdk.network.networkcall.NetworkCallState

/**
 * Contains messages for [ValidatorInputView]
 */
interface ValidatorMessages {
    /**
     * Text to put into the hint view of [ValidatorInputView]
     */
    fun getHint(context: Context): CharSequence?

    /**
     * Text to put into the text view of [ValidatorInputView]
     * when [result][ValidatorRules.isValid] is `false`
     */
    fun getErrorText(context: Context): CharSequence

    /**
     * Text to put into the text view of [ValidatorInputView]. This text can be
     * built on the basis of other parameter, but it is not necessarily.
     *
     * @param context Current context
     * @param inputText Current edit text value
     * @param userChosenPrompt A list item chosen by the user. If not `null` it can be a value to a text builder.
     * @param validationCallStatus The text builder can generate its result based on different statuses.
     *
     * @return A new text for a [ValidatorInputView]'s text view.
     */
    fun buildHelperText(context: Context,
                        inputText: CharSequence?,
                        userChosenPrompt: ValidatorViewPromptItem? = null,
                        validationCallStatus: NetworkCallState<Boolean>? = null): CharSequence
}
