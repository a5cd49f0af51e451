package com.zentarix.sdk.network.data.error

/**
 * A call that failed with an exception (no connection, timeout, bad data) rather than a server
 * reply. Its HTTP code is 0.
 */
open class ExceptionError @JvmOverloads constructor(
    exception: Throwable,
    override val message: String = exception.message ?: exception.javaClass.simpleName,
) : NetworkError(exception) {
    override val httpCode: Int get() = 0
    override val codeName: String get() = cause?.javaClass?.simpleName ?: "EXCEPTION"
    override val originMessage: String get() = message
}
