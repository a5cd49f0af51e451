package com.zentarix.client.domain.settings

import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import kotlinx.coroutines.flow.Flow

/**
 * The cameras' notification status (channels and mute) as the camera lists show it, kept fresh
 * by a periodic update while a list is on screen. NotificationSettingsStatusInteractor is the one
 * implementation (a Koin single).
 */
interface NotificationSettingsInteractor {

    /** Starts (true) or stops (false) the periodic update. */
    fun setPeriodicUpdateEnabled(isEnabled: Boolean)

    /** Updates every camera's status once now, besides the periodic update. */
    fun requestUpdate()

    /** The camera's last known status, or null before the first update. */
    fun getCameraNotificationSettingsOrNull(cameraId: String): NotificationSettings?

    /** The camera's status each time it changes. */
    fun getNotificationsStatusUpdates(cameraId: String): Flow<NotificationSettings?>
}
