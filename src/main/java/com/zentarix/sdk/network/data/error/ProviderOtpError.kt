package com.zentarix.sdk.network.data.error

/**
 * The SMS provider failed (code PROVIDER_ERROR).
 */
open class ProviderOtpError(httpCode: Int, codeName: String, originMessage: String) :
    OtpError(httpCode, codeName, originMessage)
