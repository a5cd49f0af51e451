/*
 * Lets code that handles typed `NetworkCallState` values act as a raw `CallStatusListener`.
 */
@file:JvmName("NetworkCallStateKt")

package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus

fun <T> ((NetworkCallState<T>) -> Unit).adopt(): CallStatusListener<T> = object : CallStatusListener<T> {
    override fun onChanged(
        call: NetworkCall<T>?,
        status: CallStatus,
        value: T?,
        error: NetworkError?,
    ) {
        // Every raw status change is wrapped through `valueOf`, so the block always sees the
        // subclass that fits the status.
        this@adopt(NetworkCallState.valueOf(call, status, value, error))
    }
}

/** The same listener for callers that pass the block: adopt { state -> ... }. */
@JvmName("adoptBlock")
fun <T> adopt(block: (NetworkCallState<T>) -> Unit): CallStatusListener<T> = block.adopt()
