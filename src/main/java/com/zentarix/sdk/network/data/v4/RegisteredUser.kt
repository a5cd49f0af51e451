package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * Reply of /public/registration (API v4).
 */
data class RegisteredUser(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("login")
    val login: String? = null,
    @SerializedName("session_id")
    val sessionId: String? = null,
)
