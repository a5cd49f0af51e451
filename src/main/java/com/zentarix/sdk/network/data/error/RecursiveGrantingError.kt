package com.zentarix.sdk.network.data.error

/**
 * Sharing a camera with its own owner (code SAME_ACCOUNT).
 */
open class RecursiveGrantingError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
