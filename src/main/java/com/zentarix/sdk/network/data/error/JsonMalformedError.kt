package com.zentarix.sdk.network.data.error

/**
 * An error reply whose body is not JSON; [body] keeps it.
 */
class JsonMalformedError(override val httpCode: Int, val body: String) : NetworkError(null) {
    override val codeName: String get() = "JSON_MALFORMED"
    override val originMessage: String get() = body
}
