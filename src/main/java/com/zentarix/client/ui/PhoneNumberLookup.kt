/*
 * Finds the first phone contact whose number equals the given one after every non-digit character
 * is stripped from both, so "555-0100" matches "(555) 0100".
 */
@file:JvmName("PhoneNumberLookup")

package com.zentarix.client.ui

import android.content.Context
import com.zentarix.client.common.PhoneContactsLoader
import phonenumbers.PhoneNumberBrief

private val digitsPattern = """\D""".toRegex()

fun findByPhoneNumber(context: Context, phoneNumber: String): PhoneNumberBrief? {
    val normalizedPhoneNumber = digitsPattern.replace(phoneNumber, "")
    // Input with no digits returns null rather than matching a contact whose number also has no
    // digits.
    if (normalizedPhoneNumber.isEmpty()) return null

    return PhoneContactsLoader.loadPhoneContacts(context)
        .firstOrNull { digitsPattern.replace(it.number, "") == normalizedPhoneNumber }
}
