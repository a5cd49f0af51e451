package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The fields of an access token as the auth server gives them (/auth/oauth/token):
 * {"access_token", "token_type", "refresh_token", "expires_in" (seconds), "secret",
 * "owner_id", "owner_tag", "scope"}. [createdAt] is when this client got it.
 */
open class RawAccessToken(
    @SerializedName("access_token")
    val id: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("expires_in")
    val expiresIn: Int?,
    @SerializedName("secret")
    val secret: String?,
    @SerializedName("owner_id")
    val ownerId: Long?,
    @SerializedName("owner_tag")
    val ownerTag: String?,
    @SerializedName("scope")
    val scope: String?,
    @SerializedName("created_at")
    val createdAt: Date?,
) {
    /** A copy of [base] with another id, refresh token or lifetime (e.g. to test an invalid token). */
    @JvmOverloads
    constructor(
        base: RawAccessToken,
        createdAt: Date?,
        id: String,
        refreshToken: String? = base.refreshToken,
        expiresIn: Int? = base.expiresIn,
    ) : this(
        id, base.tokenType ?: "bearer", refreshToken, expiresIn, base.secret, base.ownerId, base.ownerTag,
        base.scope, createdAt,
    )

    /** True once [expiresIn] seconds have passed since [createdAt]; false when either is unknown. */
    val isExpired: Boolean
        get() {
            val created = createdAt ?: return false
            val lifetime = expiresIn ?: return false
            return System.currentTimeMillis() >= created.time + lifetime * 1000L
        }

    override fun toString(): String = "AccessToken(owner=$ownerId, created=$createdAt, expiresIn=$expiresIn)"
}
