package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The user (API v4 /public/user).
 */
data class User(
    @SerializedName("id")
    val id: String,
    @SerializedName("login")
    val login: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("account_type")
    val accountType: String? = null,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null,
    @SerializedName("event_clips_mode")
    val eventClipsMode: Boolean = false,
    @SerializedName("registration_time")
    val registrationTime: Date? = null,
)
