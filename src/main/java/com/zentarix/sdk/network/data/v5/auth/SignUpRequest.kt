package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * Body of users?op=CREATE (sign-up).
 */
data class SignUpRequest(
    @SerializedName("login")
    val login: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("ui_language")
    val ui_language: String,
    @SerializedName("entry_payload")
    val entry_payload: Any? = null,
    @SerializedName("client_id")
    val client_id: String,
    @SerializedName("partner_id")
    val partner_id: String,
    @SerializedName("device_type")
    val device_type: String,
    @SerializedName("device_name")
    val device_name: String? = null,
    @SerializedName("device_id")
    val device_id: String? = null,
    @SerializedName("sign_in_after_sign_up")
    val sign_in_after_sign_up: Boolean,
    @SerializedName("entity")
    val entity: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("marketing_data")
    val marketing_data: Map<String, Any?>? = null,
)
