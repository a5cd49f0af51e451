package com.zentarix.sdk.network.data.error

/**
 * An error of the one-time-password (phone) sign-in.
 */
open class OtpError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
