/*
 * Takes server list updates, records when the last non-null list arrived, sets a size type from 1
 * to 3 in the shared holder from the online count, and saves the list in the user data cache. A
 * null list resets the time to 0, saves an empty roster and clears the camera layout repository
 * instance.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v4.camera.Server
import values.MutableValue as ValueHolder
import app.camera.layouts.CameraLayoutRepository

class ServerListCache(private val applicationContext: Context, private val serverListSizeTypeHolder: ValueHolder<Int>, private val userDataCache: UserDataCache) : ListConsumer<Server> {
    @Volatile
    var lastUpdateTime: Long = 0
        @Synchronized
        get
        private set

    private fun updateUserDataCache(serverList: List<Server>?) {
        userDataCache.camerasRoster = serverList ?: listOf<Server>()

        if (serverList == null) {
            CameraLayoutRepository.clearInstance()
        }
    }

    @Synchronized
    override fun process(items: List<Server>?) {
        if (items == null) {
            lastUpdateTime = 0
            updateUserDataCache(items)
            return

        } else {
            lastUpdateTime = System.currentTimeMillis()
        }

        // Counts the servers whose third destructured component is true.
        val onlineTotal = items
            .count { (_, _, isOnline) -> isOnline }

        if (onlineTotal <= 10) {
            serverListSizeTypeHolder.value = 1
        } else if (onlineTotal <= 30) {
            serverListSizeTypeHolder.value = 2
        } else if (onlineTotal <= 100) {
            // With 31 to 100 online servers, a max heap under 128 MiB gives 3 and otherwise 2. For
            // example, 50 online on a 96 MiB heap gives 3.
            serverListSizeTypeHolder.value = if (Runtime.getRuntime().maxMemory() < 128L * 1024 * 1024) 3 else 2
        } else {
            serverListSizeTypeHolder.value = 3
        }

        updateUserDataCache(items)
    }
}
