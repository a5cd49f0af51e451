package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.common.ApiBaseError

/**
 * The error object of the auth server (/auth/oauth/token):
 * {"error": "invalid_grant", "error_description": "...", "reason": "...", "retry_in": 30.0}.
 * A second factor is asked for with reason SECOND_FACTOR_REQUIRED, a challenge_token, the
 * api5_host to send the code to and the user's methods.
 */
data class Api5AuthError(
    @SerializedName("error")
    val error: String?,
    @SerializedName("error_description")
    override val message: String?,
    @SerializedName("reason")
    private val reasonName: String? = null,
    @SerializedName("retry_in")
    val retryIn: Double? = null,
    @SerializedName("challenge_token")
    val challengeToken: String? = null,
    @SerializedName("api5_host")
    val api5Host: String? = null,
    @SerializedName("methods")
    val methods: List<TwoFaMethod>? = null,
) : ApiBaseError() {
    /** Why the token was refused; a second-factor request may come as error "second_factor_required" alone. */
    val reason: String?
        get() = reasonName ?: if (error == ERROR_SECOND_FACTOR_REQUIRED) REASON_SECOND_FACTOR_REQUIRED else null

    override val code: String get() = reason ?: error ?: "UNKNOWN"

    /** Wrong credentials or a bad token, unless the reason asks for something else. */
    override fun isAuthError(): Boolean =
        reason != REASON_SECOND_FACTOR_REQUIRED && reason != REASON_TOO_MANY_ATTEMPTS

    companion object {
        const val REASON_SECOND_FACTOR_REQUIRED = "SECOND_FACTOR_REQUIRED"
        const val ERROR_SECOND_FACTOR_REQUIRED = "second_factor_required"
        const val REASON_TOO_MANY_ATTEMPTS = "TOO_MANY_LOG_IN_ATTEMPTS"
    }
}
