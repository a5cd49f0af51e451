package app.api

import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import kotlinx.coroutines.flow.SharedFlow

interface NotificationSettingsRepository {
    // чтение
    suspend fun updateAndGetNotificationSettings(cameraId: String): NotificationSettings
    /**
     * Overload without a camera id; it returns a list instead of one entry.
     */
    suspend fun updateAndGetNotificationSettings(): List<NotificationSettings> // полный список

    /**
     * Typed with SharedFlow and keyed by String.
     */
    val notificationSettings: SharedFlow<Map<String, NotificationSettings>>

    // с учетом обновления
    suspend fun updateFullNotificationSettings(cameraId: String)
    /**
     * Unlike updateFullNotificationSettings, it takes no camera id.
     */
    suspend fun updateMuteNotificationSettings()

    // чтение mute
    val muteNotificationSettings: SharedFlow<Map<String, NotificationSettings>>
}
