/*
 * Gives the device one random UUID string, created on the first request and stored so that later
 * requests return the same value.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase
import java.util.UUID

class DeviceIdCache(context: Context) : CacheBase(context, "device") {

    fun getOrGenerateDeviceId(): String = preferences.getString(UNIQUE_ID, null) ?: generateId()

    /**
     * Commits before returning, so the next call finds the stored id instead of making another.
     */
    private fun generateId(): String {
        val identifier = UUID.randomUUID().toString()
        preferences.edit(commit = true) { putString(UNIQUE_ID, identifier) }
        return identifier
    }

    companion object {
        private const val UNIQUE_ID = "unique_id"
    }
}
