package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A Wi-Fi network a camera sees.
 */
data class WifiAccessPoint(
    @SerializedName("ssid")
    val ssid: String,
    @SerializedName("signal")
    val signal: Int? = null,
    @SerializedName("protection")
    val protection: WifiProtection? = null,
    @SerializedName("connected")
    val connected: Boolean = false,
)
