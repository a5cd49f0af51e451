package com.zentarix.sdk.network.data.v5.user

import com.zentarix.sdk.network.data.v5.auth.LoginType

import java.util.Date

import n6.c_2

/**
 * As a data class, equals, hashCode and toString cover every constructor field, including
 * accessToken and the private misc and servicesB4 maps. dndExpiresAt and options implement
 * NotificationStatus and OptionControlled; options is non-null, unlike misc and servicesB4.
 */
data class User(
        @c_2("partner")
        val partner: String,
        @c_2("root_folder")
        val rootFolder: String,
        @c_2("language")
        val language: String,
        @c_2("deleted")
        val isDeleted: Boolean,
        @c_2("country")
        val country: String,
        @c_2("created_at")
        val createdAt: Date?,
        @c_2("currency")
        val currency: String,
        @c_2("last_login")
        val lastLogin: Date?,
        @c_2("dnd_until")
        override val dndExpiresAt: Float,
        @c_2("timezone")
        val timezone: String?,
        @c_2("login")
        val login: String?,
        @c_2("id")
        val id: String,
        @c_2("account_type")
        val accountType: String?,
        @c_2("login_type")
        val loginType: LoginType,
        @c_2("billing_version")
        val billingVersion: Int,
        @c_2("api4_host")
        val api4Host: String?,
        @c_2("api_host")
        val apiHost: String?,
        @c_2("access_token")
        val accessToken: String?,
        @c_2("api5_host")
        val api5Host: String?,
        @c_2("_misc")
        private val misc: Map<String, Any>?,
        @c_2("services_b4")
        private val servicesB4: Map<String, Any>?,
        @c_2("options")
        override val options: Map<String, Any>
) : OptionControlled, NotificationStatus
