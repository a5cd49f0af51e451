/*
 * Keeps the signed-in login and one last-app-usage record in preferences, and ties that record to
 * the login. Every path that writes can also remove the password entry. clear and the login setter
 * always remove it, and putLastAppUsageTime removes it only when the user matches. The usage
 * methods only read or write when the given user name equals the stored login.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

class CredentialsCache(context: Context) : CacheBase(context, "ui.LoginController") {

    /**
     * Removes only the password, so the login and the usage record stay.
     */
    override fun clear() {
        preferences.edit(commit = true) {
            remove(PREF_PASSWORD)
        }
    }

    var login: String?
        get() = preferences.getString(PREF_LOGIN, null)
        set(value) {
            preferences.edit(commit = true) {
                if (value != null) {
                    putString(PREF_LOGIN, value)
                } else {
                    remove(PREF_LOGIN)
                }
                // Runs whether the login is set, changed, cleared or left the same, so any
                // assignment drops the password.
                remove(PREF_PASSWORD)
            }
        }

    fun getLastAppUsageTime(appId: String, userName: String?): Long? {
        val preferences = preferences
        // An absent login reads as an empty string, so a null user never matches, while an empty
        // user name matches when no login is stored.
        if (userName != preferences.getString(PREF_LOGIN, "")) {
            return null
        }

        // Stored as "<time>::<appId>"
        return preferences.getString(LAST_USAGE_TIME, "").orEmpty()
            .split("::")
            .takeIf { it.size == 2 }
            ?.let {
                val (timestamp, storedAppId) = it
                // Example: stored "123::cam" with appId "cam" gives 123, and a different appId
                // gives null. A time that is not a number throws, is caught and gives null.
                return@let try {
                    return@let if (appId == storedAppId) timestamp.toLong() else null
                } catch (_: Exception) {
                    null
                }
            }
    }

    fun putLastAppUsageTime(appId: String, userName: String?, time: Long?) {
        preferences.edit(commit = true) {
            // When the user does not match, the edit block is empty and nothing changes.
            if (userName == preferences.getString(PREF_LOGIN, "")) {
                remove(PREF_PASSWORD)
                if (time == null) {
                    remove(LAST_USAGE_TIME)
                } else {
                    val storedData = String.format("%d::%s", time, appId)
                    putString(LAST_USAGE_TIME, storedData)
                }
            }
        }
    }

    companion object {
        private const val PREF_LOGIN = "login"
        private const val PREF_PASSWORD = "password"
        private const val LAST_USAGE_TIME = "LAST_USAGE_TIME"
    }
}
