package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A device (server) with its cameras.
 */
data class Server(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("device_type")
    val type: DeviceType? = null,
    @SerializedName("online")
    val isOnline: Boolean = false,
    @SerializedName("cameras")
    val cameras: List<Camera>? = null,
    @SerializedName("software_version")
    val softwareVersion: String? = null,
    @SerializedName("available_updates")
    val availableUpdates: String? = null,
    @SerializedName("network_type")
    val networkType: NetworkType? = null,
    @SerializedName("owner")
    val ownerId: String? = null,
    @SerializedName("connected")
    val isConnected: Boolean = false,
    @SerializedName("is_embedded")
    val isEmbedded: Boolean = false,
)
