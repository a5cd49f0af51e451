package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/** What kind of device a server is: its id, model and whether it is a doorbell or embedded camera. */
data class ServerInfo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("model") val model: String? = null,
    @SerializedName("vendor") val vendor: String? = null,
    @SerializedName("doorbell") val isDoorbell: Boolean = false,
    @SerializedName("embedded") val isEmbedded: Boolean = false,
    @SerializedName("timezone") val timezone: String? = null,
    @SerializedName("wifi") val wifiInfo: WifiInfo? = null,
    /** The server's features by name, such as PTZ and SPEED_UP_PLAYBACK. */
    @SerializedName("features") val features: List<String>? = null,
)

/** The software of a device: its version, the newest one and whether to update. */
data class SoftwareVersionUpdateInfo(
    @SerializedName("version") val version: String? = null,
    @SerializedName("latest_version") val latestVersion: String? = null,
    @SerializedName("update_available") val isUpdateAvailable: Boolean = false,
)

/** The Wi-Fi a device is on. */
data class WifiInfo(
    @SerializedName("ssid") val ssid: String? = null,
    @SerializedName("signal") val signal: Int? = null,
)
