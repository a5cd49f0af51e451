/*
 * Stores a PIN and a biometric flag for each user, keyed by the user's email.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

class PasscodeCache(context: Context) : CacheBase(context, "passcode") {

    fun setPin(userEmail: String, pin: String?) {
        preferences.edit(commit = true) {
            // The email itself is the key, and a null pin removes the entry.
            putString(userEmail, pin)
        }
    }

    fun setBiometricEnabled(userEmail: String, enabled: Boolean) {
        preferences.edit(commit = true) {
            // The flag key is the prefix followed by the email, so it stays apart from the PIN
            // stored under the bare email.
            putBoolean(KEY_BIOMETRIC_ENABLED + userEmail, enabled)
        }
    }

    /**
     * A null email returns null without reading preferences, just as isBiometricEnabled returns
     * false.
     */
    fun getPin(userEmail: String?): String? {
        return if (userEmail != null) {
            preferences.getString(userEmail, null)
        } else null
    }

    fun isBiometricEnabled(userEmail: String?): Boolean {
        return if (userEmail != null) {
            preferences.getBoolean(KEY_BIOMETRIC_ENABLED + userEmail, false)
        } else false
    }

    companion object {
        private const val KEY_BIOMETRIC_ENABLED = "biometricEnabled"
    }
}
