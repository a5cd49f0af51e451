/*
 * Persists one CameraContext as JSON under a single preferences key, written and parsed through
 * ZentarixNetworkSdk. update overwrites the stored value and clear removes it, after which get
 * returns null.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

class CurrentCameraCache(context: Context) : CacheBase(context, "appData") {

    override fun clear() {
        preferences.edit(commit = true) {
            remove(PREF_NAME)
        }
    }

    fun get(): CameraContext? {
        val cachedValue = preferences.getString(PREF_NAME, null)
        // A missing or blank entry returns null without trying to parse.
        if (cachedValue.isNullOrBlank()) {
            return null
        }

        return ZentarixNetworkSdk.fromJson(cachedValue, CameraContext::class.java)
    }

    fun update(cameraContext: CameraContext) {
        preferences.edit(commit = true) {
            putString(PREF_NAME, ZentarixNetworkSdk.toJson(cameraContext))
        }
    }

    companion object {
        private const val PREF_NAME = "CameraContext"
    }
}
