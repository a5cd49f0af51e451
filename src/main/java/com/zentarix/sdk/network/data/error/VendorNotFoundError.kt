package com.zentarix.sdk.network.data.error

/**
 * The vendor of a device model is unknown (code VENDOR_NOT_FOUND).
 */
open class VendorNotFoundError(httpCode: Int, codeName: String, originMessage: String) :
    GenericError(httpCode, codeName, originMessage)
