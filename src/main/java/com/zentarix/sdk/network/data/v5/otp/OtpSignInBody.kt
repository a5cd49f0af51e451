package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

/**
 * Body of idam?op=signin: sends a one-time password by SMS.
 */
data class OtpSignInBody(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("client_id")
    val clientId: String,
)
