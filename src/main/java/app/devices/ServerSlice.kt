/*
 * Holds one server as Gson parses it from the API's JSON, with its cameras nested. The
 * SerializedName keys match those requested by DeviceRepository's summary fields.
 */
package app.devices

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.DeviceType
import com.zentarix.sdk.network.data.v5.NetworkType

/**
 * networkType, wifiInfo and availableUpdates are declared nullable; Gson can still leave other
 * fields null when the response omits them.
 */
data class ServerSlice(
    @SerializedName("id")
    val id: String,
    @SerializedName("cameras")
    val cameras: List<Camera2>,
    @SerializedName("connected")
    val isConnected: Boolean,
    @SerializedName("online")
    val isOnline: Boolean,
    @SerializedName("network_type")
    val networkType: NetworkType?,
    @SerializedName("wifi")
    val wifiInfo: WifiInfo?,
    @SerializedName("device_type")
    val deviceType: DeviceType,
    @SerializedName("software_version")
    val softwareVersion: String,
    @SerializedName("available_updates")
    val availableUpdates: String?
) {
    /** A device takes new network settings only while it is online. */
    fun canReconfigure(): Boolean = isOnline
}
