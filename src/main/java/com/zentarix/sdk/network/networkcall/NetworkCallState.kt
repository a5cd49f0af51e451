/*
 * Wraps a call's status change in a typed object whose subclass follows the status, so callers can
 * branch on the kind of state. It can replay the change to a `CallStatusListener`.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.FAILED
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.PREPARED
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus.SUCCEEDED

/**
 * A typed snapshot of one status change, with its payload and its error.
 */
sealed class NetworkCallState<T>(
    val call: NetworkCall<T>?,
    val status: CallStatus,
    val payload: T?,
    val networkError: NetworkError?,
) {
    /**
     * Returns the payload as is; it is null for `Prepared` and `Failed`.
     */
    val orNull: T? get() = payload

    class Prepared<T>(call: NetworkCall<T>?) :
        NetworkCallState<T>(call, PREPARED, null, null)

    class Succeeded<T>(call: NetworkCall<T>?, payload: T?) :
        NetworkCallState<T>(call, SUCCEEDED, payload, null) {
        /**
         * Read only when the payload is non-null, since `valueOf` may build `Succeeded` with a
         * null value and `!!` then throws.
         */
        val value: T get() = orNull!!
    }

    class Failed<T>(call: NetworkCall<T>?, error: NetworkError?) :
        NetworkCallState<T>(call, FAILED, null, error) {
        /**
         * Non-null only if the failure was built with an error; otherwise `!!` throws.
         */
        val error: NetworkError get() = networkError!!
    }

    /**
     * Sends the four stored fields back to `onChanged` in the same form they came in.
     */
    fun post(listener: CallStatusListener<T>) {
        listener.onChanged(call, status, payload, networkError)
    }

    companion object {
        /**
         * Keeps only what each status uses: the value is dropped for FAILED, and the error is
         * dropped for SUCCEEDED and PREPARED.
         */
        fun <T> valueOf(
            call: NetworkCall<T>?,
            status: CallStatus,
            value: T?,
            error: NetworkError?,
        ): NetworkCallState<T> = when (status) {
            PREPARED -> Prepared(call)
            SUCCEEDED -> Succeeded(call, value)
            FAILED -> Failed(call, error)
        }
    }
}
