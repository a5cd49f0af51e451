package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

/**
 * Reply of notification_settings?op=FIND.
 */
data class NotificationSettingsList(
    @SerializedName("items")
    val items: List<NotificationSettings>? = null,
)
