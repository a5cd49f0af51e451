/*
 * Keeps the current camera context in an in-memory holder that is backed by the user data cache.
 * Reads try the holder first, then fall back to the cache and store the cached value in the
 * holder. Writes update both, so they stay in step.
 */
package com.zentarix.client.utility

import android.content.Context
import app.camera.CameraId
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.cache.userdata.UserDataCache
import holders.CloudInfoHolder

class CameraContextManager(
    private val userDataCache: UserDataCache,
    private val cameraContextHolder: CloudInfoHolder<CameraContext>,
    private val applicationContext: Context
) {
    /**
     * Throws only when neither the holder nor the cache has a context; caller only labels the
     * error message.
     */
    fun getCameraContext(caller: String): CameraContext =
        cameraContextHolder.get()
            ?: userDataCache.currentCameraContext
                .also { cameraContextHolder.set(it) }
            ?: throw RuntimeException("CameraContext wasn't inited yet, caller: $caller")

    fun setCameraById(cameraId: String) {
        val (serverId, id) = CameraId.parse(cameraId)
        setCameraContext(serverId, id)
    }

    fun setCameraContext(serverId: String, cameraId: Int) {
        val context = CameraContext(serverId, cameraId)
        cameraContextHolder.set(context)
        userDataCache.currentCameraContext = context
    }
}
