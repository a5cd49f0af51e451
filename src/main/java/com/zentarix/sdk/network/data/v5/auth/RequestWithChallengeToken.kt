package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * Body of the 2FA SELECT and RESEND calls.
 */
data class RequestWithChallengeToken(
    @SerializedName("challenge_token")
    val challengeToken: String,
)
