package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError

/**
 * Receives the status changes of a [NetworkCall]: PREPARED when it is sent, then one of
 * SUCCEEDED (with the value) or FAILED (with the error).
 */
fun interface CallStatusListener<T> {

    enum class CallStatus {
        PREPARED,
        SUCCEEDED,
        FAILED;

        /** SUCCEEDED and FAILED end a call; PREPARED does not. */
        val isCompleted: Boolean get() = this != PREPARED
    }

    fun onChanged(
        call: NetworkCall<T>?,
        status: CallStatus,
        value: T?,
        error: NetworkError?,
    )
}

/** Lets Kotlin callers give only the arguments they have, as the networkcall helpers do. */
fun <T> CallStatusListener<T>.onChanged(
    call: NetworkCall<T>? = null,
    status: CallStatusListener.CallStatus,
) = onChanged(call, status, null, null)

fun <T> CallStatusListener<T>.onChanged(
    call: NetworkCall<T>? = null,
    status: CallStatusListener.CallStatus,
    value: T?,
) = onChanged(call, status, value, null)

fun <T> CallStatusListener<T>.onChanged(
    call: NetworkCall<T>? = null,
    status: CallStatusListener.CallStatus,
    error: NetworkError?,
) = onChanged(call, status, null, error)
