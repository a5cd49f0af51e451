package com.zentarix.sdk.network.data.error

/**
 * Errors of device model recognition.
 */
sealed class DeviceModelsError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage) {

    /** The scanned code has no known format (code UNRECOGNIZED_FORMAT). */
    class UnrecognizedFormat(httpCode: Int, codeName: String, originMessage: String) :
        DeviceModelsError(httpCode, codeName, originMessage)

    /** The device is known but not supported (code UNSUPPORTED_DEVICE). */
    class UnsupportedDevice(httpCode: Int, codeName: String, originMessage: String) :
        DeviceModelsError(httpCode, codeName, originMessage)
}
