/*
 * Produces random digit and alphanumeric text from one shared Random seeded with the current time.
 * Integers map onto digits, then lowercase letters, then uppercase letters.
 */
package com.zentarix.sdk.network.utils

import java.util.Random

private const val alphabetSize = 26 * 2 + 10

private val rnd = Random(System.currentTimeMillis())

/**
 * For example, generateNumber(3, "#") gives # followed by three random digits.
 */
fun generateNumber(length: Int, prefix: String = "") = (0 until length)
    .map {
        rnd.nextInt(10)
    }
    .joinToString(prefix = prefix, separator = "") { it.toString() }

/**
 * For example, 10 gives 'a' and 36 gives 'A', while -1 becomes 61 and gives 'Z'.
 */
internal fun Int.encodeToAlphaNumeric(): Char {
    // Non-negative remainder, so negative inputs still map onto the alphabet
    val realNumber = (this % alphabetSize + alphabetSize) % alphabetSize
    return when {
        realNumber < 10 -> realNumber.toString()[0]
        realNumber < 26 + 10 -> 'a' + (realNumber - 10)
        else -> 'A' + (realNumber - 26 - 10)
    }
}

internal fun Random.alphaNumericString(length: Int) = run {
    IntArray(length) { nextInt(alphabetSize) }
}.map {
    intToAlphaNumeric(it)
}.joinToString("")

internal fun genAlphaNumeric(length: Int) = rnd.nextInt().encodeToAlphaNumeric()

internal fun genAlphaNumericString(length: Int) = rnd.alphaNumericString(length)

internal fun intToAlphaNumeric(n: Int) = n.encodeToAlphaNumeric()
