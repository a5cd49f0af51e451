/*
 * Turns listener-based call status reports into suspend functions that return one completed
 * NetworkCallState. One path subscribes to a CallStatusObservable, the other passes a one-shot
 * listener to an action such as NetworkCall.enqueue; both ignore statuses that are not completed
 * and resume once with NetworkCallState.valueOf.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusObservable
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.NetworkCallState.Succeeded

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class NetworkCallStateProducer<T> {

    companion object {
        /**
         * A fresh producer per call; callers need no instance.
         */
        suspend fun <T> awaitState(source: CallStatusObservable<T>): NetworkCallState<T>
                = NetworkCallStateProducer<T>().awaitState(source)
    }

    internal suspend fun <T> awaitState(source: CallStatusObservable<T>): NetworkCallState<T> {

        return suspendCancellableCoroutine { continuation: CancellableContinuation<NetworkCallState<T>> ->

            val listener = object : CallStatusListener<T> {

                override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {

                    // Unsubscribes first so this listener gets no further reports.
                    if (status.isCompleted) {
                        source.unsubscribe(this)
                        continuation.resume(NetworkCallState.valueOf(call, status, value, error))
                    }
                }
            }

            // Set up before subscribing, so cancellation at any time after subscribing also
            // detaches the listener.
            continuation.invokeOnCancellation {
                source.unsubscribe(listener)
            }

            source.subscribe(listener)
        }
    }

    internal suspend fun fetchCall(call: NetworkCall<T>): T? {

        val result = awaitCallback {
            call.enqueue(it)
        }
        // Null covers both a non-success state and a success with a null value; fetchState keeps
        // them apart.
        return (result as? Succeeded)?.value

    }

    internal suspend fun fetchState(call: NetworkCall<T>): NetworkCallState<T> {
        return awaitCallback {
            call.enqueue(it)
        }

    }

    /**
     * Not cancellable: the caller stays suspended until a completed status arrives.
     */
    internal suspend fun awaitCallback(callable: (CallStatusListener<T>) -> Unit): NetworkCallState<T> =
            suspendCoroutine { continuation ->
                // Barriers for double-resume
                val ab = AtomicBoolean(false)

                callable.invoke(object : CallStatusListener<T> {
                    override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {
                        try {
                            // Only the first completed status resumes; later ones, from any
                            // thread, are dropped.
                            if (status.isCompleted && ab.compareAndSet(false, true)) {
                                continuation.resume(NetworkCallState.valueOf(call, status, value, error))
                            }
                        } catch (ex: IllegalStateException) {
                            ex.printStackTrace()
                        }
                    }
                })
            }
}
