/*
 * Remembers, in its own preferences file, whether sounds have been migrated; the flag reads false
 * until markSoundsMigrated writes true.
 */
package com.zentarix.client.model.cache.application

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class MigrationCacheCache(context: Context) : CacheBase(context, "migration_to_26") {
    companion object {
        private const val SOUNDS_MIGRATED = "sounds_migrated"
    }

    fun markSoundsMigrated() {
        editPreferences {
            putBoolean(SOUNDS_MIGRATED, true)
        }
    }

    fun isSoundsMigrated(): Boolean {
        return preferences.getBoolean(SOUNDS_MIGRATED, false)
    }
}
