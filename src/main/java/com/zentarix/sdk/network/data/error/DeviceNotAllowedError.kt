package com.zentarix.sdk.network.data.error

/**
 * The device may not be attached (code DEVICE_NOT_ALLOWED).
 */
open class DeviceNotAllowedError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
