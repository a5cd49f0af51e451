/*
 * Coroutine helpers for NetworkCall and NetworkCallState. Each await creates a new
 * NetworkCallStateProducer for the call. The on- extensions run their block only for a matching
 * state and return that same state, so they can be chained.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private val nullPointerFailure = NetworkCallState.Failed<Any>(
  null,
  ExceptionError(NullPointerException())
)

suspend fun <T> NetworkCallState<T>.onSuccess(block: suspend NetworkCallState.Succeeded<T>.() -> Unit) = apply {
  if (this is NetworkCallState.Succeeded) block()
}

suspend fun <T> NetworkCallState<T>.onFailed(block: suspend NetworkCallState.Failed<T>.() -> Unit) = apply {
  if (this is NetworkCallState.Failed) block()
}

/**
 * The check uses status.isCompleted, not the state's type.
 */
suspend fun <T> NetworkCallState<T>.onCompleted(block: suspend NetworkCallState<T>.() -> Unit) = apply {
  if (status.isCompleted) block()
}

suspend fun <T> NetworkCall<T>.awaitResult(): T? {
  return NetworkCallStateProducer<T>().fetchCall(this)
}

/**
 * coroutineScope waits for its children, so this returns only after the Deferred has already
 * completed.
 */
suspend fun <T> NetworkCall<T>.fetchCallAsync(): Deferred<T?> {
  return coroutineScope { async { awaitResult() } }
}

suspend fun <T> NetworkCall<T>.awaitState(): NetworkCallState<T> {
  return NetworkCallStateProducer<T>().fetchState(this)
}
