package com.zentarix.sdk.network.data.error

/**
 * A call that needs a signed-in user was made without an access token.
 */
class UserNotAuthenticated : NetworkError(null) {
    override val httpCode: Int get() = 401
    override val codeName: String get() = "USER_NOT_AUTHENTICATED"
    override val originMessage: String get() = "The user is not signed in"
}
