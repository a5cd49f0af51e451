package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of users?op=GET_ID.
 */
data class GetUserIdByLoginRequest(
    @SerializedName("login")
    val login: String,
)
