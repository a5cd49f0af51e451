package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken

/**
 * Reply of idam?op=verify: the token of the user signed in by phone.
 */
data class OtpVerifyResponse(
    @SerializedName("access_token")
    val accessToken: RawAccessToken,
) {
    fun asAccessToken(): AccessToken = AccessToken(accessToken)
}
