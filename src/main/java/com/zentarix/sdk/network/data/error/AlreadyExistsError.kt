package com.zentarix.sdk.network.data.error

/**
 * The object to create exists already.
 */
open class AlreadyExistsError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
