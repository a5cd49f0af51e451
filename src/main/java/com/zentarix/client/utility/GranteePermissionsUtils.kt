/*
 * Reports a share as made by phone number when the grantee name has no "@" and passes the global
 * phone number check; a null name gives false.
 */
package com.zentarix.client.utility

import android.telephony.PhoneNumberUtils
import com.zentarix.sdk.network.data.v4.GranteePermissions

fun GranteePermissions.isSharedByPhoneNumber(): Boolean {
    return granteeName?.let {
        !it.contains("@") && PhoneNumberUtils.isGlobalPhoneNumber(granteeName?.trim() ?: "")
    } ?: false
}
