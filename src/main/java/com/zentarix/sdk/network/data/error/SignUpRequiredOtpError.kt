package com.zentarix.sdk.network.data.error

/**
 * The phone number has no account yet (code SIGN_UP_REQUIRED).
 */
open class SignUpRequiredOtpError(httpCode: Int, codeName: String, originMessage: String) :
    OtpError(httpCode, codeName, originMessage)
