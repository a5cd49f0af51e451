package com.zentarix.sdk.network.data.v5.firebase

import com.google.gson.annotations.SerializedName

/**
 * A message posted to FCM /fcm/send (debug tools).
 */
data class FirebaseMessage(
    @SerializedName("to")
    val to: String,
    @SerializedName("data")
    val data: Map<String, Any?>? = null,
)
