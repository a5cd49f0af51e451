package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of servers/{id}/wifi?op=CONNECT.
 */
data class ConnectServerToWifiRequest(
    @SerializedName("ssid")
    val ssid: String,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("protection")
    val protection: WifiProtection? = null,
)
