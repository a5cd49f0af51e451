package com.zentarix.sdk.network.data.error

/**
 * An exported record for this interval exists already (code RECORD_ALREADY_EXISTS).
 */
open class RecordAlreadyExistsError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
