package com.zentarix.sdk.network.data.v5.firebase

import com.google.gson.annotations.SerializedName

/**
 * A doorbell call message posted to /fcm/send (debug tools).
 */
data class FirebaseDoorbellCallingMessage(
    @SerializedName("to")
    val to: String,
    @SerializedName("camera_id")
    val cameraId: Int,
    @SerializedName("server_id")
    val serverId: String,
)
