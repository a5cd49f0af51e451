package com.zentarix.sdk.network.data.error

/**
 * A server error with its HTTP code, code name and message; the base of the specific errors.
 */
open class GenericError(
    override val httpCode: Int,
    override val codeName: String,
    override val originMessage: String,
) : NetworkError(null)
