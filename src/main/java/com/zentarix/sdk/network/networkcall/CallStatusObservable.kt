/*
 * Fans one status change out to a changing set of subscribers. subscribe and unsubscribe edit the
 * set under a lock on it, and innerListener, given to whatever reports call statuses, logs each
 * change and passes it on to the subscribers.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import logging.Logger

class CallStatusObservable<T>(private val log: Logger) {

    private var outerCallbacks = mutableSetOf<CallStatusListener<T>>()

    /**
     * Returns a copy taken under the lock, so dispatch runs without holding it and a listener may
     * subscribe or unsubscribe from inside onChanged.
     */
    val callbacks get() = synchronized(outerCallbacks) { outerCallbacks.toSet() }

    val innerListener = object : CallStatusListener<T> {
        override fun onChanged(
            call: NetworkCall<T>?,
            status: CallStatusListener.CallStatus,
            value: T?,
            error: NetworkError?
        ) {
            val subscribers = callbacks
            val url = call?.request()?.url
            val size = subscribers.size
            log.log("Call {$url}\n|call ref: '$call',\n|has changed status to '$status',\n|subscribers[$size]: $subscribers".trimMargin())
            subscribers.forEach {
                it.onChanged(call, status, value, error)
            }
        }
    }

    fun subscribe(callback: CallStatusListener<T>) {
        synchronized(outerCallbacks) {
            // Adding a listener that is already in the set leaves a single entry.
            outerCallbacks.add(callback)
            log.log("Subscribed[${outerCallbacks.size}]: $outerCallbacks")
        }
    }

    fun unsubscribe(callback: CallStatusListener<T>) {
        synchronized(outerCallbacks) {
            outerCallbacks.find { it == callback }?.let {
                outerCallbacks.remove(it)
            }
            log.log("Unsubscribed[${outerCallbacks.size}]: $outerCallbacks")
        }
    }
}
