package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A push subscription of this device.
 */
data class PushSubscription(
    @SerializedName("id")
    val id: String,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("platform")
    val platform: String? = null,
)
