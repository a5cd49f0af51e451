package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.Projection

/**
 * Body of notification_settings?op=FIND_ONE with a projection.
 */
data class FindOneNotificationSettingsRequestBody(
    @SerializedName("camera_id")
    val cameraId: String,
    @SerializedName("projection")
    val projection: Projection? = null,
)
