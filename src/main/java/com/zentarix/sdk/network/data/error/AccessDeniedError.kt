package com.zentarix.sdk.network.data.error

/**
 * HTTP 403: the user may not do this.
 */
open class AccessDeniedError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
