/*
 * Base for a validated input field: subclasses supply the rules, messages and optional remote
 * validator, and this class applies them to a ValidatorInputView. refresh first clears the hint,
 * the helper text and any pending remote check, then refills the hint and helper from messages.
 * The protected extensions return a copy of a text with a theme color applied to its tail.
 */
package com.zentarix.client.simpleui.validatoredit

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import simpleui.R
import colors.StatusBarColors

abstract class ValidatorFieldController(private val inputHint: CharSequence?) {

    protected fun CharSequence.highlightTextToErrorColor(context: Context, fromChar: Char?) =
        highlightText(this, context, R.color.themedAlertColor, fromChar)

    protected fun CharSequence.highlightTextToSuccessColor(context: Context, fromChar: Char? = null) =
        highlightText(this, context, R.color.themedSuccessColor, fromChar)

    open fun refresh(validator: ValidatorInputView) {
        clearValidator(validator)
        updateHintAndHelper(validator = validator)
    }

    open fun clearValidator(validator: ValidatorInputView) {
        validator.hint = null
        validator.helperText = null
        remoteValidator?.cancel()
    }

    abstract val remoteValidator: RemoteValidator?

    /** The remote check under the name the sharing screen gives it. */
    open val matcher: RemoteValidator? get() = remoteValidator

    abstract val rules: ValidatorRules

    abstract val messages: ValidatorMessages?

    open fun updateHintAndHelper(validator: ValidatorInputView) {
        // With no messages, both hint and helper become null; the helper is built from the current
        // text only, with no prompt or call status.
        validator.hint = messages?.getHint(validator.context)
        validator.helperText = messages?.buildHelperText(validator.context, validator.text)
    }

    private fun highlightText(text: CharSequence, context: Context, colorAttributeResId: Int, fromChar: Char?): CharSequence {
        val stringBuilder = SpannableStringBuilder().append(text)
        val colorSpan = ForegroundColorSpan(
            StatusBarColors.getColor(
                context,
                colorAttributeResId,
                javaClass.simpleName
            )
        )
        // The span starts just past the first fromChar; with a null or absent fromChar it covers
        // the whole text, so "Code: 12" with ':' is colored from index 5.
        val startIndex = text.indexOfFirst { fromChar != null && it == fromChar }
            .let { if (it >= 0) it + 1 else 0 }
        stringBuilder.setSpan(
            colorSpan,
            startIndex,
            stringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return SpannedString(stringBuilder)
    }
}
