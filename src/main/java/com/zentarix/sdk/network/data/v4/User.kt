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
    /** How the user signs in (email or phone); null when the server leaves it out. */
    @SerializedName("login_type")
    val loginType: com.zentarix.sdk.network.data.v5.auth.LoginType? = null,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null,
    @SerializedName("event_clips_mode")
    val eventClipsMode: Boolean = false,
    @SerializedName("registration_time")
    val registrationTime: Date? = null,
    /** The billing scheme of the account: up to 4 the older per-user one, from 5 per camera. */
    @SerializedName("billing_version")
    val billingVersion: Int = 0,
    @SerializedName("event_clips")
    val isEventClipsFeatureAvailable: Boolean = false,
    @SerializedName("active")
    val isActive: Boolean = true,
    /** How many users a camera may be shared with (older billing). */
    @SerializedName("sharing_limit")
    val limit: Int = 0,
    /** The account pays per use (no fixed tariff). */
    @SerializedName("user_billing")
    val userBilling: Boolean = false,
    /** Do not disturb: 0 off, -1 until turned off, else until this time (epoch seconds). */
    @SerializedName("dnd_until")
    val dndUntil: Double = 0.0,
    /** The events list shows the event clips special offer card to this user. */
    @SerializedName("show_event_clips_special_offer")
    val showEventClipsSpecialOfferToUser: Boolean = false,
) {
    fun changedShowEventClipsSpecialOfferToUser(show: Boolean): User = copy(showEventClipsSpecialOfferToUser = show)

    fun changedEventClipsMode(mode: Boolean): User = copy(eventClipsMode = mode)

    /** Do not disturb is on: until turned off, or until a time still ahead. */
    fun isDndEnabled(): Boolean = dndUntil == -1.0 || isTemporaryMuted()

    /** Do not disturb is on until a time still ahead. */
    fun isTemporaryMuted(): Boolean = dndUntil > 0 && dndUntil * 1000 > System.currentTimeMillis()

    val temporaryMutedUntil: Date get() = Date((dndUntil * 1000).toLong())
}
