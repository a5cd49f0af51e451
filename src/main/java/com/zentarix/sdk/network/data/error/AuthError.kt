package com.zentarix.sdk.network.data.error

/**
 * The access token is missing, expired or revoked, or the credentials are wrong.
 */
open class AuthError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage) {

    /** The account is deactivated or the token revoked: a token refresh can't help. */
    val isAccountDeactivated: Boolean
        get() = codeName == ACCOUNT_DEACTIVATED || codeName == TOKEN_REVOKED

    companion object {
        const val ACCOUNT_DEACTIVATED = "ACCOUNT_DEACTIVATED"
        const val TOKEN_REVOKED = "ACCESS_TOKEN_REVOKED"
    }
}
