/*
 * Keeps one notification count per event type, each stored under the prefix followed by the type
 * number. A lock is held for every read and write on this instance.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.common.model.CameraEventType
import com.zentarix.client.model.cache.CacheBase
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class NotificationsCountCache(context: Context) : CacheBase(context, "notificationsCount") {
    private val locker = ReentrantLock()

    override fun clear() {
        locker.withLock {
            super.clear()
        }
    }

    /**
     * Key example: type 3 reads "notificationsCount_3", and a type that was never updated reads 0.
     */
    operator fun get(eventType: Int): Int {
        locker.withLock {
            return preferences.getInt(
                PREF_NOTIFICATIONS_COUNT + eventType,
                0
            )
        }
    }

    /**
     * Sums the count of each type in CameraEventType.ALL under one lock. With counts 2 and 5 and
     * the rest unset, it returns 7. Counts stored for types outside that list are not included.
     */
    fun getAll() = locker.withLock {
         CameraEventType.ALL
             .sumOf { preferences.getInt(PREF_NOTIFICATIONS_COUNT + it, 0) }
    }

    fun update(eventType: Int, value: Int) {
        locker.withLock {
            preferences.edit(commit = true) {
                // Overwrites the count with the given value instead of adding to it.
                putInt(PREF_NOTIFICATIONS_COUNT + eventType, value)
            }

        }
    }

    companion object {
        private const val PREF_NOTIFICATIONS_COUNT = "notificationsCount_"
    }
}
