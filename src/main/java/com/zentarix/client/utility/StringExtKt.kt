/*
 * Applies LocalizedStrings placeholders to the string and returns the result as a String.
 */
package com.zentarix.client.utility

fun String.trimString(): String = LocalizedStrings.applyPlaceholders(this).toString()
