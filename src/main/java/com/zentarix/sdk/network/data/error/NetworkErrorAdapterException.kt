package com.zentarix.sdk.network.data.error

import java.io.IOException

/**
 * Thrown while a reply is read (an interceptor or converter) to end the call with a structured
 * [NetworkError]; [com.zentarix.sdk.network.networkcall.NetworkCall] turns it back with
 * [toNetworkError].
 */
abstract class NetworkErrorAdapterException : IOException() {
    abstract fun toNetworkError(): NetworkError
}
