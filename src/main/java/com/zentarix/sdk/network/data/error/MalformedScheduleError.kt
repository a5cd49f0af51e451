package com.zentarix.sdk.network.data.error

/**
 * A recording schedule the server refuses (code MALFORMED_SCHEDULE).
 */
open class MalformedScheduleError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
