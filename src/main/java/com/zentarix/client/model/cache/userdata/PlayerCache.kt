/*
 * Persists a single flag about the PTZ help in the player preferences file.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

class PlayerCache(
    context: Context
) : CacheBase(context, "player") {

    fun update(shouldShowHelp: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(PTZ_HELP_SHOWED, shouldShowHelp)
        }
    }

    /**
     * Returns the value last passed to update, or false when update was never called.
     */
    fun get(): Boolean {
        return preferences.getBoolean(PTZ_HELP_SHOWED, false)
    }

    companion object {
        private const val PTZ_HELP_SHOWED = "ptz_help_showed"
    }
}
