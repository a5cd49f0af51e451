package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/** The services of a camera (API v4): event clips, sharing rights and the cloud archive. */
data class Services(
    @SerializedName("event_clips") val eventClipsStatus: EventClipsStatus? = null,
    @SerializedName("sharing") val cameraSharingRights: CameraSharingRights? = null,
    @SerializedName("sharing_boost") val cameraSharingRightsBoost: CameraSharingRightsBoost? = null,
    @SerializedName("archive") val archive: CameraArchiveService? = null,
)

/** Whether event clips are recorded. */
data class EventClipsStatus(@SerializedName("active") val isActive: Boolean)

/** Whether the camera may be shared and with how many users. */
data class CameraSharingRights(
    @SerializedName("available") val isShareAvailable: Boolean,
    @SerializedName("limit") val shareCount: Int,
)

/** Extra shares a camera's tariff adds to the user's limit. */
data class CameraSharingRightsBoost(@SerializedName("limit_boost") val limitBoost: Int)

/** The cloud archive of a camera: active, days kept. */
data class CameraArchiveService(
    @SerializedName("active") val isActive: Boolean = false,
    @SerializedName("days") val days: Int? = null,
)
