package com.zentarix.sdk.network.data.error

/**
 * The device is offline (code SERVER_OFFLINE).
 */
open class ServerOfflineError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
