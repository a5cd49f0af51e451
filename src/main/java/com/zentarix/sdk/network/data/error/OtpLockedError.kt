package com.zentarix.sdk.network.data.error

/**
 * Too many wrong one-time passwords (code OTP_LOCKED).
 */
open class OtpLockedError(httpCode: Int, codeName: String, originMessage: String) :
    OtpError(httpCode, codeName, originMessage)
