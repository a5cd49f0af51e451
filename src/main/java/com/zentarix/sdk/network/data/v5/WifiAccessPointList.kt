package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of servers/{id}/wifi?op=SCAN.
 */
data class WifiAccessPointList(
    @SerializedName("networks")
    val networks: List<WifiAccessPoint> = emptyList(),
)
