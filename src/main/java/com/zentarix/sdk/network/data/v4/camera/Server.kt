package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.utils.CamerasObjectedArray

/**
 * A server (device) of the API v4 roster with its cameras: {"id", "name", "owner", "embedded",
 * "info", "software_update", "connected", "alerts_mode", "online_mode", "alerts_muted",
 * "imitating_offline", "alerts_tmp_muted", "alerts_tmp_muted_until", "tmp_offline",
 * "tmp_offline_until", "cameras" (a list, or an object keyed by camera id)}. The cameras of an
 * embedded server (a camera with its own server) take the server's state.
 */
data class Server(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("owner") val isOwner: Boolean,
    @SerializedName("embedded") val isEmbedded: Boolean,
    @SerializedName("info") val serverInfo: ServerInfo?,
    @SerializedName("software_update") val softwareVersionUpdateInfo: SoftwareVersionUpdateInfo?,
    @SerializedName("connected") val isConnected: Boolean,
    @SerializedName("alerts_mode") val alertsMode: AutoValue,
    @SerializedName("online_mode") val onlineMode: AutoValue,
    @SerializedName("alerts_muted") val isAlertsMuted: Boolean,
    @SerializedName("imitating_offline") val isImitatingOffline: Boolean,
    @SerializedName("alerts_tmp_muted") val isAlertsTemporaryMuted: Boolean,
    @SerializedName("alerts_tmp_muted_until") val alertsTemporaryMutedUntil: Long?,
    @SerializedName("tmp_offline") val isTemporaryOffline: Boolean,
    @SerializedName("tmp_offline_until") val temporaryOfflineUntil: Long?,
    @SerializedName("cameras") val cameras: List<Camera>,
) : Comparable<Server> {
    /** Lists show servers by name, case ignored; the id settles equal names. */
    override fun compareTo(other: Server): Int =
        compareValuesBy(this, other, { it.name.lowercase() }, { it.id })

    /** A newer software version is there. */
    val isUpdateAvailable: Boolean get() = softwareVersionUpdateInfo?.isUpdateAvailable == true

    /** Online when one of its cameras is. */
    val isOnline: Boolean get() = cameras.any { it.isOnline }
}
