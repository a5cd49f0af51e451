/*
 * Stores the messaging token and the wall-clock time of the last notification, and commits each
 * write synchronously.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class FcmCache(context: Context) : CacheBase(context, "fcm") {

    var fcmToken: String?
        get() = preferences.getString(FCM_MESSAGING_TOKEN, null)
        set(token) {
            // Assigning null passes null to putString, which removes the entry, so the getter then
            // returns null.
            preferences.edit().putString(FCM_MESSAGING_TOKEN, token).commit()
        }

    fun updateLastNotificationtime() {
        preferences.edit().putLong(LAST_NOTIFICATION_TIME, System.currentTimeMillis()).commit()
    }

    /**
     * Returns 0 when updateLastNotificationtime has never run, otherwise epoch milliseconds from
     * System.currentTimeMillis.
     */
    val lastNotificationtime: Long
        get() = preferences.getLong(LAST_NOTIFICATION_TIME, 0L)

    companion object {
        private const val FCM_MESSAGING_TOKEN = "fcm_messaging_token"
        private const val LAST_NOTIFICATION_TIME = "last_notification_time"
    }
}
