package com.zentarix.client.ui

import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings

/** Do-not-disturb as the events list reads it from the user and the cameras' notification settings. */
object DndUtils {

    /** Muting means something only when a camera pushes its events. */
    @JvmStatic
    fun isDndAvailable(settings: Collection<NotificationSettings>): Boolean =
        settings.any { it.channels.push == true }

    /** On when the user muted alerts, or when every camera's notifications are muted. */
    @JvmStatic
    fun isDndOn(user: User?, settings: Collection<NotificationSettings>): Boolean =
        AlertMuteController.isAlertMuted(user) || (settings.isNotEmpty() && settings.all { it.muteUntil != 0L })
}
