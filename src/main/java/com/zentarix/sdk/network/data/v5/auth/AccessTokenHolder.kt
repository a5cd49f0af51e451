package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * The reply of access_tokens/{id}?op=CLONE: {"access_token": {token fields}}.
 */
data class AccessTokenHolder(
    @SerializedName("access_token")
    val rawAccessToken: RawAccessToken,
) {
    val accessToken: AccessToken get() = AccessToken(rawAccessToken)
}
