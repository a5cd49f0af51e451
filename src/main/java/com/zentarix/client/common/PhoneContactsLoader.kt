/*
 * Reads every phone-number row from the contacts provider and turns each row into a
 * PhoneNumberBrief, sorted by display name and then by number. A contact with two numbers yields
 * two entries that share the same id. If the query returns a null cursor, the result is an empty
 * list.
 */
package com.zentarix.client.common

import android.content.Context
import android.provider.ContactsContract
import phonenumbers.PhoneNumberBrief

object PhoneContactsLoader {

    /**
     * The order of these columns fixes the indexes 0, 1 and 2 that are read below.
     */
    private val PROJECTION = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
    )

    @JvmStatic
    fun loadPhoneContacts(ctx: Context): List<PhoneNumberBrief> =
        ctx.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            PROJECTION,
            "${ContactsContract.Data.MIMETYPE} == '${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}'",
            null,
            null
        ).use { cursor ->
            generateSequence {
                // Each call moves the cursor forward one row and returns null at the end, which
                // ends the sequence. The lazy sequence must be turned into a list inside `use`,
                // before the cursor is closed.
                cursor?.takeIf { it.moveToNext() }?.let {
                    PhoneNumberBrief(
                        id = cursor.getLong(0),
                        displayName = cursor.getString(1),
                        number = cursor.getString(2),
                    )
                }
            }.toList()
        }.sortedWith(compareBy({ it.displayName }, { it.number }))
}
