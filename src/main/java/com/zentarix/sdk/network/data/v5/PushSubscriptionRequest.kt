package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of push_subscriptions?op=CREATE: the FCM token of this device.
 */
data class PushSubscriptionRequest(
    @SerializedName("token")
    val token: String,
    @SerializedName("platform")
    val platform: String = "android",
    @SerializedName("app_id")
    val appId: String? = null,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("language")
    val language: String? = null,
)
