package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * A camera of the API v4 roster (/public/roster): {"id" (number within its server), "name",
 * "owner", "rotation", "video_width", "video_height", "paid", "online", "ptz", "archive_info",
 * "permissions", "model", "connected", "alerts_mode", "online_mode", "alerts_muted",
 * "imitating_offline", "alerts_tmp_muted", "alerts_tmp_muted_until", "tmp_offline",
 * "tmp_offline_until", "services"}. An embedded camera takes the alert and online state of its
 * server.
 */
data class Camera(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("owner") val isOwner: Boolean,
    @SerializedName("rotation") val rotationAngle: Int,
    @SerializedName("video_width") val videoWidth: Int,
    @SerializedName("video_height") val videoHeight: Int,
    @SerializedName("paid") val isPaid: Boolean,
    @SerializedName("online") val isOnline: Boolean,
    @SerializedName("ptz") val ptzFeatures: List<PtzFeature>?,
    @SerializedName("archive_info") val archiveInfo: CameraArchiveService?,
    @SerializedName("permissions") val permissions: List<CameraPermissionTypes>,
    @SerializedName("model") val model: String?,
    @SerializedName("connected") val isConnected: Boolean,
    @SerializedName("alerts_mode") val alertsMode: AutoValue,
    @SerializedName("online_mode") val onlineMode: AutoValue,
    @SerializedName("alerts_muted") val isAlertsMuted: Boolean,
    @SerializedName("imitating_offline") val isImitatingOffline: Boolean,
    @SerializedName("alerts_tmp_muted") val isAlertsTemporaryMuted: Boolean,
    @SerializedName("alerts_tmp_muted_until") val alertsTemporaryMutedUntil: Long?,
    @SerializedName("tmp_offline") val isTemporaryOffline: Boolean,
    @SerializedName("tmp_offline_until") val temporaryOfflineUntil: Long?,
    @SerializedName("services") val services: Services?,
    @SerializedName("local_archive") val hasLocalArchive: Boolean = false,
    @SerializedName("tariff") val tariff: CameraTariff? = null,
) : Comparable<Camera> {
    /** Lists show a server's cameras by name, case ignored; the number settles equal names. */
    override fun compareTo(other: Camera): Int =
        compareValuesBy(this, other, { it.name.lowercase() }, { it.id })

    /** The cloud archive records this camera. */
    val isRemoteArchiveActive: Boolean get() = archiveInfo?.isActive == true || services?.archive?.isActive == true

    fun hasPermission(permission: CameraPermissionTypes): Boolean = isOwner || permissions.contains(permission)
}
