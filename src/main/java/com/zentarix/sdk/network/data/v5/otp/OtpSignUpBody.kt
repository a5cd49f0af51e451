package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

/**
 * Body of idam?op=signUp.
 */
data class OtpSignUpBody(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("first_name")
    val first_name: String,
    @SerializedName("last_name")
    val last_name: String,
    @SerializedName("device")
    val device: OtpDevice,
    @SerializedName("client_id")
    val client_id: String,
)
