package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

/**
 * Body of idam?op=verify.
 */
data class VerifyBody(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("otp")
    val otp: String,
    @SerializedName("client_id")
    val client_id: String,
)
