package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class CamerasLocalCache(context: Context) : CacheBase(context, "IS_CAMERA_STREAM_SOUND_IN_BG") {

    /**
     * Returns flag indicating is sound for the camera is enabled on the local device.
     */
    fun isBackgroundSoundEnabled(cameraName: String): Boolean {
        // The camera name itself is the key, so cameras with equal names share one flag. Names
        // never set read as false.
        return preferences.getBoolean(cameraName, false)
    }

    /**
     * Sets sound enabled flag for the specified camera.
     *
     * @param cameraName  Camera name used as the preference key.
     * @param isEnabled Flag indicating that sound should be enabled.
     */
    fun setBackgroundSoundEnabled(cameraName: String, isEnabled: Boolean) {
        preferences.edit().run {
            putBoolean(cameraName, isEnabled)
            commit()
        }
    }
}
