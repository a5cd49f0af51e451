package com.zentarix.sdk.network.data.error

/**
 * No user with this phone number (code USER_NOT_FOUND).
 */
open class UserNotFoundError(httpCode: Int, codeName: String, originMessage: String) :
    OtpError(httpCode, codeName, originMessage)
