/*
 * Connects a callback-based NetworkCall to a coroutine by resuming the waiting continuation once
 * the call reaches a terminal status. A failure resumes it with an exception and a success resumes
 * it with the value. Every other status is ignored, so the coroutine keeps waiting until FAILED or
 * SUCCEEDED arrives.
 */
package com.zentarix.client.common

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationCallListener<T>(
    private val continuation: kotlin.coroutines.Continuation<T>
) : CallStatusListener<T> {
    override fun onChanged(
        call: NetworkCall<T>?,
        status: CallStatusListener.CallStatus,
        value: T?,
        error: NetworkError?
    ) {
        when (status) {
            // A null error is replaced with an ExceptionError wrapping a RuntimeException, so the
            // coroutine always receives a throwable.
            CallStatusListener.CallStatus.FAILED ->
                continuation.resumeWithException(
                    error ?: ExceptionError(RuntimeException("Unknown error"))
                )

            // The cast is unchecked, so a null value is passed through as is.
            CallStatusListener.CallStatus.SUCCEEDED ->
                @Suppress("UNCHECKED_CAST")
                continuation.resume(value as T)

            else -> {}
        }
    }
}
