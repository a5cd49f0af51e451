package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

/**
 * The device signing up by phone.
 */
data class OtpDevice(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("type")
    val type: String? = null,
)
