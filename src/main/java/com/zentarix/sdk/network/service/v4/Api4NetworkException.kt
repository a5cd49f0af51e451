/*
 * Wraps a parsed Api4Error in an exception that converts to a NetworkError, always with status
 * 500.
 */
package com.zentarix.sdk.network.service.v4

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NetworkErrorAdapterException

internal class Api4NetworkException(val error: Api4Error) :
    NetworkErrorAdapterException() {
    override fun toNetworkError(): NetworkError = NetworkError.fromBaseError(
        500,
        error
    )
}
