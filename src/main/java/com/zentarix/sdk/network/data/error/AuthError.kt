package com.zentarix.sdk.network.data.error

/**
 * The access token is missing, expired or revoked, or the credentials are wrong.
 */
open class AuthError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage) {

    /** The account is deactivated or the token revoked: a token refresh can't help. */
    val isAccountDeactivated: Boolean
        get() = codeName == ACCOUNT_DEACTIVATED || codeName == TOKEN_REVOKED

    /**
     * The auth server refused the login or password given (OAuth "invalid_grant"), as opposed to
     * a missing, expired or revoked session.
     */
    fun isCredentialsError(): Boolean = codeName.equals(INVALID_GRANT, ignoreCase = true)

    companion object {
        const val INVALID_GRANT = "invalid_grant"
        const val ACCOUNT_DEACTIVATED = "ACCOUNT_DEACTIVATED"
        const val TOKEN_REVOKED = "ACCESS_TOKEN_REVOKED"
    }
}
