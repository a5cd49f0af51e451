package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.networkcall.CallStatusListener

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

// Prints the uncaught exception and rethrows it.
private class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        throw exception
    }
}

/**
 * Adding this to a context replaces any exception handler that context already holds, because both
 * share the CoroutineExceptionHandler key.
 */
private val exceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)

/**
 * Created once and shared by every launchWithListener coroutine, so at most 8 of their blocks
 * occupy threads at the same time.
 */
private val dispatcher = newFixedThreadPoolContext(8, "Oco-io-thread-pool")

/**
 * Launches [block] in the global scope, by default on [Dispatchers.Default].
 * An uncaught exception is printed and thrown again by the exception handler.
 */
fun GlobalScope.launchInScope(context: CoroutineContext = Dispatchers.Default,
                              start: CoroutineStart = CoroutineStart.DEFAULT,
                              block: suspend CoroutineScope.() -> Unit) = launch(context + exceptionHandler, start, block)

/**
 * Launches [block] in the global scope on the shared "Oco-io-thread-pool" dispatcher;
 * [context], [listener] and [parent] are not used.
 * An uncaught exception is printed and thrown again by the exception handler.
 */
fun GlobalScope.launchWithListener(context: CoroutineContext = Dispatchers.Default,
                                   listener: CallStatusListener<*>,
                                   start: CoroutineStart = CoroutineStart.DEFAULT,
                                   parent: Job? = null,
                                   block: suspend CoroutineScope.() -> Unit): Job {

    // The coroutine is not a child of any caller job; the returned Job is the only way to cancel
    // it.
    return this.launch(dispatcher + exceptionHandler, start, block)
}
