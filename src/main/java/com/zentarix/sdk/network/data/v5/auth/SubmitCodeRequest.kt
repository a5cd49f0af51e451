package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * Body of the 2FA SUBMIT call.
 */
data class SubmitCodeRequest(
    @SerializedName("challenge_token")
    val challengeToken: String,
    @SerializedName("code")
    val code: String,
)
