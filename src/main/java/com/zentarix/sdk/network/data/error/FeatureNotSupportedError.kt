package com.zentarix.sdk.network.data.error

/**
 * The camera has no such feature (code FEATURE_NOT_SUPPORTED).
 */
open class FeatureNotSupportedError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
