package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of users/{uid}?op=DELETE: the password confirms it.
 */
data class DeleteUserRequest(
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("internal")
    val internal: Boolean? = null,
)
