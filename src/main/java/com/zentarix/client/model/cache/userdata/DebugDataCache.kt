/*
 * Holds debug settings in their own preferences file: a token refresh interval, a random-uid flag,
 * a Gson-encoded EventPreviewParams and an email banner flag. All writes commit synchronously.
 * clear removes only the events config and the token refresh entries, so the random-uid and banner
 * flags survive it.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.zentarix.client.model.cache.CacheBase
import app.preview.EventPreviewParams

class DebugDataCache(context: Context) : CacheBase(context, "DEBUG_DATA") {
    override fun clear() {
        preferences.edit(commit = true) {
            remove(EVENTS_ANIMATION)
            remove(TOKEN_REFRESH)
        }
    }

    /**
     * Reads -1 when never set or after clear.
     */
    var tokenRefreshMillis: Long
        get() = preferences.getLong(TOKEN_REFRESH, -1L)
        set(value) {
            preferences.edit().putLong(TOKEN_REFRESH, value).commit()
        }

    /**
     * Exposed to Java as getIsUidRandom, and false until setRandomUid has stored a value.
     */
    @get:JvmName("getIsUidRandom")
    val isUidRandom: Boolean
        get() = preferences.getBoolean(RANDOM_UID, false)

    fun setRandomUid(isRandom:Boolean) {
        preferences.edit().putBoolean(RANDOM_UID, isRandom).commit()
    }

    /**
     * Returns null when nothing is stored. Otherwise it decodes the stored JSON with a new Gson
     * instance on each call.
     */
    fun eventsConfig(): EventPreviewParams? {
        return preferences.getString(EVENTS_ANIMATION, null)?.let { json ->
            Gson().fromJson(json, EventPreviewParams::class.java)
        }
    }

    fun updateEventsConfig(params: EventPreviewParams?) {
        preferences.edit(commit = true) {
            if (params == null) {
                // A null config removes only the events config entry.
                remove(EVENTS_ANIMATION)
            } else {
                val json = Gson().toJson(params)
                putString(EVENTS_ANIMATION, json)
            }
        }
    }

    /**
     * Defaults to false and is not removed by clear.
     */
    var debugEmailBanner: Boolean
        get() = preferences.getBoolean(DEBUG_EMAIL_BANNER_MESSAGE, false)
        set(enabled) {
            preferences.edit(commit = true) {
                putBoolean(DEBUG_EMAIL_BANNER_MESSAGE, enabled)
            }
        }

    companion object {
        private const val EVENTS_ANIMATION = "EVENTS_ANIMATION"
        private const val TOKEN_REFRESH = "TOKEN_REFRESH"
        private const val RANDOM_UID = "RANDOM_UID"
        private const val DEBUG_EMAIL_BANNER_MESSAGE = "DEBUG_EMAIL_BANNER_MESSAGE"
    }
}
