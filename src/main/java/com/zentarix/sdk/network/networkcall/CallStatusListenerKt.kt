package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError

/**
 * Posts the [CallStatusListener.CallStatus.PREPARED] status
 * to notify that the call is successfully prepared to be executed and sent over the network.
 */
fun <T> CallStatusListener<T>.postPrepared(call: NetworkCall<T>? = null) =
    onChanged(
        call = call,
        status = CallStatusListener.CallStatus.PREPARED
    )

/**
 * Posts the [CallStatusListener.CallStatus.SUCCEEDED] status
 * to notify that the call is executed successfully.
 *
 * @param value A result of a successful call.
 */
fun <T> CallStatusListener<T>.postValue(call: NetworkCall<T>?, value: T?) =
    onChanged(
        call = call,
        status = CallStatusListener.CallStatus.SUCCEEDED,
        value = value
    )

/**
 * Posts the [CallStatusListener.CallStatus.SUCCEEDED] status
 * to notify that the call is executed successfully.
 *
 * This method is supposed to be called when a call returns no value.
 */
fun <T> CallStatusListener<T>.postVoidValue(call: NetworkCall<T>? = null) =
    postValue(call, null)

/**
 * Posts the [CallStatusListener.CallStatus.FAILED] status
 * to notify that the call is executed with an error.
 *
 * @param e An instance of [NetworkError] holding information about the error.
 */
fun <T> CallStatusListener<T>.postError(call: NetworkCall<T>? = null, e: NetworkError? = null) =
    onChanged(
        call = call,
        status = CallStatusListener.CallStatus.FAILED,
        error = e
    )

/** The same for callers that pass the listener: postValue(listener, call, value). */
@JvmName("postValueTo")
fun <T> postValue(listener: CallStatusListener<T>, call: NetworkCall<T>?, value: T?) = listener.postValue(call, value)
