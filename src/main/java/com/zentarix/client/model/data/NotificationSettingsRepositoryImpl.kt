/*
 * Fetches camera notification settings from the v5 network API on the IO dispatcher and publishes
 * them as maps keyed by camera id through two replaying shared flows: one holds the short status
 * built from the projection fields, the other holds full settings. NotificationStatus is an alias
 * of the same NotificationSettings class, so both maps carry one type. Fetching every camera
 * replaces the status map outright, while single-camera calls copy the latest replayed map,
 * overwrite one entry and emit the copy.
 */
package com.zentarix.client.model.data

import app.api.NotificationSettingsRepository
import extensions.requireValue
import com.zentarix.sdk.network.data.v5.CameraIdRequest
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings as NotificationStatus
import com.google.gson.reflect.TypeToken
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NotificationSettingsRepositoryImpl : NotificationSettingsRepository{
    companion object {
        // Fields requested for the short notification status of a camera
        private val NOTIFICATION_STATUS_PROJECTION = mapOf(
            "id" to 1,
            "camera_id" to 1,
            "channels" to 1,
            "mute_until" to 1
        )
    }

    private val gson = ZentarixNetworkSdk.getDefaultGson()

    /**
     * With replay = 1, a collector that subscribes late still gets the most recent status map.
     */
    private val _muteNotificationSettings = MutableSharedFlow<Map<String, NotificationStatus>>(replay = 1)
    override val muteNotificationSettings: SharedFlow<Map<String, NotificationStatus>> = _muteNotificationSettings.asSharedFlow()

    private val _notificationSettings = MutableSharedFlow<Map<String, com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings>>(replay = 1)

    override val notificationSettings: SharedFlow<Map<String, com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings>> = _notificationSettings.asSharedFlow()

    /**
     * Reads only the replayed full-settings map and makes no request, so it finds a camera only
     * after updateFullNotificationSettings has emitted an entry for it.
     */
    fun getFullNotificationSettings(cameraId: String): com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings? = notificationSettings.requireValue()?.get(cameraId)

    /**
     * The emitted map replaces the previous one, so a camera missing from this response drops out
     * of muteNotificationSettings; a null parse gives an empty list and an empty map.
     */
    override suspend fun updateAndGetNotificationSettings() : List<NotificationStatus> = withContext(Dispatchers.IO) {
        val api = requireNotNull(createZentarixNetworkSdk().api5Service)
        val json = api.getRawNotificationSettings(NOTIFICATION_STATUS_PROJECTION).executeAsync()
        val list : List<NotificationStatus> = gson.fromJson(json,
            object : TypeToken<List<NotificationStatus>>() {}.type
        ) ?: emptyList()

        // Keyed by camera id; if the response repeats a camera, the last entry wins.
        val map = list.associateBy { it.cameraId.orEmpty() }

        _muteNotificationSettings.emit(map)

        list
    }

    /**
     * Merging into a copy keeps the other cameras' entries; with no map replayed yet, it starts
     * from empty, so the result holds just this camera.
     */
    override suspend fun updateAndGetNotificationSettings(cameraId: String): NotificationStatus = withContext(Dispatchers.IO) {
        val api = requireNotNull(createZentarixNetworkSdk().api5Service)
        val json = api.getRawNotificationSettings(cameraId, NOTIFICATION_STATUS_PROJECTION).executeAsync()
        // A response with a null camera id is stored under the empty-string key.
        val notificationSettings = gson.fromJson(json, NotificationStatus::class.java)
       ( _muteNotificationSettings.requireValue() ?: emptyMap()).toMutableMap().let { map ->
           map.put(notificationSettings.cameraId.orEmpty(), notificationSettings)
            _muteNotificationSettings.emit(map)
        }
        notificationSettings
    }

    /**
     * A null response leaves the full-settings map unchanged and emits nothing.
     */
    override suspend fun updateFullNotificationSettings(cameraId: String) {
        withContext(Dispatchers.IO) {
            val api = requireNotNull(createZentarixNetworkSdk().api5Service)
            val settings = api.getNotificationSettings(CameraIdRequest(cameraId)).executeAsync()
            if (settings != null) {
                (_notificationSettings.requireValue() ?: emptyMap()).toMutableMap().let { map->
                    map[settings.cameraId.orEmpty()] = settings
                    _notificationSettings.emit(map)
                }
            }
        }
    }

    override suspend fun updateMuteNotificationSettings() {
        // The returned list is dropped; callers here only want the status map refreshed and
        // emitted.
        updateAndGetNotificationSettings()
    }
}
