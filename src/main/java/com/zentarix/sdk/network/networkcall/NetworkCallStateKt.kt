@file:JvmName("NetworkCallStateKt")

package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus

/**
 * Wraps a state callback as a listener, so every status, including PREPARED, reaches it as a
 * NetworkCallState.
 */
fun <T> ((NetworkCallState<T>) -> Unit).adopt(): CallStatusListener<T> = object : CallStatusListener<T> {
    override fun onChanged(
        call: NetworkCall<T>?,
        status: CallStatus,
        value: T?,
        error: NetworkError?,
    ) {
        this@adopt(NetworkCallState.valueOf(call, status, value, error))
    }
}
