package com.zentarix.sdk.network.networkcall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Sends the call now, off the main thread, and gives its result later: await() returns the value
 * or throws the call's failure.
 */
fun <T> NetworkCall<T>.fetchCallAsync(): Deferred<T> = CoroutineScope(Dispatchers.IO).async { executeAsync() }
