package com.zentarix.sdk.network.data.error

/**
 * A limit (grantees, cameras, ...) is reached (code LIMIT_EXCEEDED).
 */
open class LimitExceededError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
