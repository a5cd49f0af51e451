package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * The notification channels of a camera (API v4).
 */
data class NotificationChannels(
    @SerializedName("push")
    val push: Boolean = true,
    @SerializedName("email")
    val email: Boolean = false,
    @SerializedName("sms")
    val sms: Boolean = false,
)
