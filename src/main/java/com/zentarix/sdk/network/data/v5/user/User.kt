/*
 * Holds a user account record read from JSON with Gson, where each @SerializedName ties a property
 * to its snake_case key (for example "dnd_until" to dndExpiresAt). The class meets the
 * OptionControlled and NotificationStatus interfaces through the overridden options and
 * dndExpiresAt properties, so code typed against those interfaces reads them from this record.
 */
package com.zentarix.sdk.network.data.v5.user

import com.zentarix.sdk.network.data.v5.auth.LoginType

import java.util.Date

import com.google.gson.annotations.SerializedName

/**
 * As constructor properties of a data class, the private misc and servicesB4 maps still count in
 * equals, hashCode, toString and copy, although outside code cannot read them directly.
 */
data class User(
        @SerializedName("partner")
        val partner: String,
        @SerializedName("root_folder")
        val rootFolder: String,
        @SerializedName("language")
        val language: String,
        @SerializedName("deleted")
        val isDeleted: Boolean,
        @SerializedName("country")
        val country: String,
        @SerializedName("created_at")
        val createdAt: Date?,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("last_login")
        val lastLogin: Date?,
        @SerializedName("dnd_until")
        override val dndExpiresAt: Float,
        @SerializedName("timezone")
        val timezone: String?,
        @SerializedName("login")
        val login: String?,
        @SerializedName("id")
        val id: String,
        @SerializedName("account_type")
        val accountType: String?,
        @SerializedName("login_type")
        val loginType: LoginType,
        @SerializedName("billing_version")
        val billingVersion: Int,
        @SerializedName("api4_host")
        val api4Host: String?,
        @SerializedName("api_host")
        val apiHost: String?,
        @SerializedName("access_token")
        val accessToken: String?,
        @SerializedName("api5_host")
        val api5Host: String?,
        @SerializedName("_misc")
        private val misc: Map<String, Any>?,
        @SerializedName("services_b4")
        private val servicesB4: Map<String, Any>?,
        @SerializedName("options")
        override val options: Map<String, Any>
) : OptionControlled, NotificationStatus
