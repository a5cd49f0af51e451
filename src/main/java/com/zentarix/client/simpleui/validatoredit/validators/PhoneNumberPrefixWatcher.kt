package com.zentarix.client.simpleui.validatoredit.validators

import android.text.Editable
import android.text.TextWatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Clears the text when the user erases the end of a text that consists of [prefix] only.
 *
 * @param prefix text the phone number starts with.
 */
internal class PhoneNumberPrefixWatcher(private val prefix: String) : TextWatcher {

    private val prefixRemovalPending = AtomicBoolean(false)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Set only for a deletion that starts at the last character of a text exactly as long as
        // prefix, e.g. backspace on "+7".
        prefixRemovalPending.set(
            count > 0 &&
                s?.length == prefix.length &&
                start + 1 == prefix.length &&
                startsWithPrefix(s.toString())
        )
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val removingPrefix = prefixRemovalPending.compareAndSet(true, false)
        val stillHasPrefix = startsWithPrefix(s.toString())
        // Clears what remains so a partial prefix such as "+" is not left behind.
        if (removingPrefix && !stillHasPrefix) {
            s?.clear()
        }
    }

    private fun startsWithPrefix(s: String): Boolean = s.startsWith(prefix)
}
