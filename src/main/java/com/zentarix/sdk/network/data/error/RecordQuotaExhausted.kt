package com.zentarix.sdk.network.data.error

/**
 * No quota left for exported records (code RECORD_QUOTA_EXHAUSTED).
 */
open class RecordQuotaExhausted(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
