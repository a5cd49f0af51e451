package com.zentarix.sdk.network.data.error

/**
 * HTTP 404 or code NOT_FOUND: the object does not exist.
 */
open class NotFoundError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
