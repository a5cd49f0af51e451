package com.zentarix.sdk.network.data.v5.notificationsettings

import com.zentarix.sdk.network.data.v5.user.NotificationState

/**
 * Reads the state of a camera's notifications from its settings.
 */
object NotificationSettingsUtil {
    /** mute_until that means "muted until turned on again". */
    const val MUTED_PERMANENTLY = -1L

    @JvmStatic
    fun getAllNotificationChannelsTurnedOff(settings: NotificationSettings): Boolean =
        settings.channels.push != true && settings.channels.email != true

    @JvmStatic
    fun getAnyNotificationChannelTurnedOn(settings: NotificationSettings): Boolean =
        !getAllNotificationChannelsTurnedOff(settings)

    /** Muted for good or until a time still ahead. */
    @JvmStatic
    fun isAlertsMuted(settings: NotificationSettings): Boolean =
        settings.muteUntil == MUTED_PERMANENTLY || isAlertsTemporaryMuted(settings)

    @JvmStatic
    fun isAlertsTemporaryMuted(settings: NotificationSettings): Boolean =
        settings.muteUntil > 0 && settings.muteUntil * 1000 > System.currentTimeMillis()

    @JvmStatic
    fun getNotificationState(settings: NotificationSettings): NotificationState = when {
        settings.muteUntil == MUTED_PERMANENTLY || getAllNotificationChannelsTurnedOff(settings) ->
            NotificationState.TurnedOff.Permanently
        isAlertsTemporaryMuted(settings) -> NotificationState.TurnedOff.Temporarily(settings.muteUntil * 1000)
        else -> NotificationState.TurnedOn
    }
}
