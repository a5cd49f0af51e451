package com.zentarix.sdk.network.data.error

/**
 * An archive export over an interval with no records (code EMPTY_INTERVAL).
 */
open class EmptyIntervalError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
