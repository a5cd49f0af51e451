package com.zentarix.sdk.network.data.v5

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.common.ApiBaseError

/**
 * The error object of an API v5 reply: {"code": "NOT_FOUND", "message": "...", "details": {}}.
 */
data class Api5Error(
    @SerializedName("code")
    private val codeName: String?,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("details")
    val details: JsonObject? = null,
) : ApiBaseError() {
    override val code: String get() = codeName ?: UNKNOWN

    override fun isAuthError(): Boolean = code in AUTH_CODES

    companion object {
        /** The code names that mean the access token is missing, expired or revoked. */
        val AUTH_CODES = setOf(
            "UNAUTHORIZED", "NOT_AUTHENTICATED", "INVALID_TOKEN", "ACCESS_TOKEN_EXPIRED",
            "ACCESS_TOKEN_REVOKED", "ACCOUNT_DEACTIVATED",
        )
    }
}
