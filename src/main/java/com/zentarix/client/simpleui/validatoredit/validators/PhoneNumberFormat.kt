package com.zentarix.client.simpleui.validatoredit.validators

/**
 * Char.isDigit accepts any Unicode decimal digit, not only 0-9.
 */
internal fun CharSequence.extractDigits(): CharSequence = buildString {
    for (c in 0 until this@extractDigits.length) {
        val char = this@extractDigits[c]
        if (char.isDigit()) {
            this@buildString.append(char)
        }
    }
}

/**
 * Keeps only digits, removes a leading code made of the digits of [aliases] or of [prefix]
 * and puts [prefix] in front. Returns the receiver itself if it has no digits.
 */
internal fun CharSequence.normalizeWithPrefix(
    prefix: String?,
    aliases: Set<Char>
): CharSequence =
    extractDigits().let { value ->
        listOfNotNull(
            aliases.takeIf { a -> a.isNotEmpty() }?.let { a -> "\\A${a.toString().extractDigits()}".toRegex() },
            prefix
                ?.let { p -> "\\A${p.extractDigits()}".toRegex() }
        ).takeIf { it.isNotEmpty() }
            ?.let { r ->
                "${prefix}${
                    value.takeIf { it.isNotBlank() }
                        ?.run { r.fold(this) { s, reg -> s.replace(reg, "") } }
                        ?: return@normalizeWithPrefix this@normalizeWithPrefix
                }"
            } ?: this@normalizeWithPrefix
    }

/**
 * A null prefix is always complete. Otherwise, e.g. prefix "+7" and "+79991234567": 11 digits + 1
 * - 2 = 10, so it is complete.
 */
internal fun CharSequence.isCompletePhoneNumber(prefix: String?) =
    prefix?.let {
        startsWith(it) && extractDigits().length + 1 - it.length == 10
    } ?: true
