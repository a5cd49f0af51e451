package com.zentarix.client.simpleui.validatoredit.validators

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

/**
 * Puts [prefix] in front of the first digit or "+" typed into a blank field.
 *
 * @param prefix text the phone number starts with.
 */
internal class PhoneNumberInputFilter(private val prefix: String, aliases: Set<Char>) :
    InputFilter {

    private val allowedPattern = "[+\\d]".toRegex()

    private var buffer: CharArray? = null

    private fun obtainBuffer(minimumSize: Int): CharArray {
        buffer?.takeIf { it.size > minimumSize }?.let { return it }
        return CharArray(minimumSize * 2)
    }

    /**
     * The first digit of prefix plus every alias; typing any of them yields just prefix. E.g.
     * prefix "+7", alias '8': "8" gives "+7", "9" gives "+79".
     */
    private val allowedChars = listOfNotNull(prefix.find { it.isDigit() }, *aliases.toTypedArray())
        .toSet()

    /**
     * If the text before the insertion point is blank and a single digit or "+" is entered,
     * replaces it with [prefix] when it is the first digit of [prefix] or an alias, and puts
     * [prefix] in front of it otherwise. Any other change is accepted as is.
     */
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? =
        dest
            .sliceToString(0, dstart)
            .let { s ->
                if (s.isBlank()) {
                    val changes = source.sliceToString(start, end)
                    // Only a single typed character is rewritten; pastes and multi-character
                    // replacements pass unchanged.
                    if (changes.length == 1 && changes.contains(allowedPattern)) {
                        if (allowedChars.contains(changes[0])) {
                            prefix
                        } else {
                            "$prefix$changes"
                        }
                    } else {
                        // Returning null tells InputFilter to accept the change as is.
                        null
                    }
                } else {
                    null
                }
            }

    private fun CharSequence?.sliceToString(start: Int, end: Int) =
        this?.run {
            val length = end - start
            // An empty range gives "", so an insertion at position 0 sees blank text before it.
            if (length <= 0) {
                null
            } else {
                val buffer = obtainBuffer(length)
                TextUtils.getChars(this, start, end, buffer, 0)
                String(buffer, 0, length)
            }
        } ?: ""
}
