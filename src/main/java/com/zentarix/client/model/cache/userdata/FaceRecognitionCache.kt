/*
 * Caches two face-related booleans plus an isCached marker that records whether either has been
 * written. Each setter stores its value and sets the marker in one committed edit, so hasValues
 * turns true after the first setter call. clear resets all three to false.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

class FaceRecognitionCache(context: Context) : CacheBase(context, "FaceRecognitionCache") {

    override fun clear() {
        preferences.edit(commit = true) {
            super.clear()
            // Writing false instead of removing keys gives the same reads, because every getter
            // here defaults to false.
            putBoolean(PREF_IS_FACE_CACHED, false)
            putBoolean(PREF_CAMERA_WITH_FACE_TARIFF, false)
            putBoolean(PREF_SUBSCRIPTION_FOR_FACE_GALLERIES, false)
        }
    }

    fun setCamerasWithFaceTariff(value: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(PREF_IS_FACE_CACHED, true)
            putBoolean(PREF_CAMERA_WITH_FACE_TARIFF, value)
        }
    }

    /**
     * Returns false both when false was stored and when nothing was set, so check hasValues to
     * tell these apart.
     */
    fun hasCamerasWithFaceTariff() =
        preferences.getBoolean(PREF_CAMERA_WITH_FACE_TARIFF, false)

    fun setSubscriptionForFaceGalleries(value: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(PREF_IS_FACE_CACHED, true)
            putBoolean(PREF_SUBSCRIPTION_FOR_FACE_GALLERIES, value)
        }
    }

    fun hasSubscriptionForFaceGalleries() =
        preferences.getBoolean(PREF_SUBSCRIPTION_FOR_FACE_GALLERIES, false)

    /**
     * True once any setter has run since the last clear.
     */
    fun hasValues() = preferences.getBoolean(PREF_IS_FACE_CACHED, false)

    companion object {
        private const val PREF_IS_FACE_CACHED = "isCached"
        private const val PREF_SUBSCRIPTION_FOR_FACE_GALLERIES = "hasSubscriptionForFaceGalleries"
        private const val PREF_CAMERA_WITH_FACE_TARIFF = "hasCamerasWithFaceTariff"
    }
}
