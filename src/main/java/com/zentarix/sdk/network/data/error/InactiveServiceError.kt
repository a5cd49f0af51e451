package com.zentarix.sdk.network.data.error

/**
 * The service is not active for this camera or account (code INACTIVE_SERVICE).
 */
open class InactiveServiceError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
