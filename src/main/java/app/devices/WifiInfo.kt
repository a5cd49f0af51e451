package app.devices

import com.google.gson.annotations.SerializedName

/** The Wi-Fi network a device is on ("wifi": {"ssid"}). */
data class WifiInfo(
    @SerializedName("ssid")
    val ssid: String?,
)
