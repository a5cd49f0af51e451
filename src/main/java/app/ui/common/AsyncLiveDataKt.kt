/*
 * Coroutine and callback helpers that wait on an AsyncLiveData by attaching a value observer and
 * an error observer with observeForever, letting whichever delivers first decide the outcome. Each
 * helper's two observers share a local isFinished flag so only one outcome is reported, and the
 * observer that reports removes both. Because observeForever replays a held value at once, the
 * helpers count or skip that replay to tell an existing result from a new one. Every helper must
 * run on the main thread, as observeForever requires.
 */
package app.ui.common

import androidx.lifecycle.Observer
import com.zentarix.sdk.network.data.error.NetworkError
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Can be used in Coroutines to wait for the result of AsyncLiveData.
 * After, it can be coroutine continued or cancelled without processing result.
 *
 */
suspend fun <X> AsyncLiveData<X>.awaitFirstResult(): X {
    // This suspension is not cancellable; it resumes only on a non-null value or error, and the
    // observers stay registered until one arrives.
    return suspendCoroutine { continuation ->
        var isFinished = false

        lateinit var errorObserver: Observer<NetworkError?>
        val valueObserver = object : Observer<X?> {
            override fun onChanged(x: X?) {
                x?.let {
                    getValue().removeObserver(this)
                    getError().removeObserver(errorObserver)

                    if (isFinished) return
                    isFinished = true

                    continuation.resume(x)
                }
            }
        }

        errorObserver = object : Observer<NetworkError?> {
            override fun onChanged(e: NetworkError?) {
                e?.let {
                    getError().removeObserver(this)
                    getValue().removeObserver(valueObserver)

                    if (isFinished) return
                    isFinished = true

                    continuation.resumeWithException(e)
                }
            }
        }

        // A value already held is delivered during this call and finishes at once, so the guard
        // below skips the error observer; otherwise an error already held fails the call as soon
        // as the error observer is added.
        getValue().observeForever(valueObserver)
        if (!isFinished) getError().observeForever(errorObserver)
    }
}

/**
 * Can be used in Coroutines to wait for the result that is newer than existing result of the
 * AsyncLiveData.
 * After, it can be coroutine continued or cancelled without processing result.
 *
 */
suspend fun <X> AsyncLiveData<X>.awaitNextResult(): X =
        if (getValue().value == null) {
            awaitFirstResult()
        } else {
            // The first value delivery is the replay of the held value and is not counted.
            // Example: value A and error E held; registration replays A (count 1, skipped) and E
            // (skipped), then setValue(B) makes the count 2 and resumes with B.
            suspendCancellableCoroutine { continuation ->
                var isFinished = false
                var observedValuesNumber = 0
                var observedErrorsNumber = 0
                //If result exist, than AsyncLiveData can produce previous result and/or previous
                // error.
                val shouldSkipErrors = this.hasError()

                lateinit var errorObserver: Observer<NetworkError?>
                val valueObserver = object : Observer<X?> {
                    override fun onChanged(x: X?) {
                        // Once the caller's job is no longer active, deliveries are ignored and
                        // both observers are removed.
                        if (!continuation.context.isActive) {
                            // After cancellation the observers stay attached until the next
                            // delivery removes them here.
                            getValue().removeObserver(this)
                            getError().removeObserver(errorObserver)
                            return
                        }

                        if (isFinished) return

                        if (++observedValuesNumber > 1) {
                            isFinished = true
                            getValue().removeObserver(this)
                            getError().removeObserver(errorObserver)
                            continuation.resume(x as X)
                        }
                    }
                }

                errorObserver = object : Observer<NetworkError?> {
                    override fun onChanged(e: NetworkError?) {
                        if (!continuation.context.isActive) {
                            getError().removeObserver(this)
                            getValue().removeObserver(valueObserver)
                            return
                        }

                        // Null errors, such as a cleared error, are ignored and not counted.
                        e ?: return

                        if (isFinished) return

                        // Only the first non-null error is skipped, and only when one was held at
                        // the start, since that delivery is the replay of the stale error.
                        if (shouldSkipErrors && observedErrorsNumber <= 0) {
                            observedErrorsNumber++
                            return
                        }

                        getError().removeObserver(this)
                        getValue().removeObserver(valueObserver)
                        isFinished = true
                        continuation.resumeWithException(e)
                    }
                }

                getValue().observeForever(valueObserver)
                getError().observeForever(errorObserver)
            }
        }

/**
 * Invokes [finishCallback] once a new value or an error is received.
 *
 */
fun <T> AsyncLiveData<T>.finishOnResult(finishCallback: () -> Unit) {
    var isFinished = false
    var observedValuesNumber = 0
    // With a value held, its replay at registration is skipped and the second delivery finishes;
    // otherwise the first delivery finishes, even a null one.
    val shouldSkipValue = this.hasValue()
    lateinit var errorObserver: Observer<NetworkError?>
    val valueObserver = object : Observer<T?> {
        override fun onChanged(x: T?) {
            if (isFinished) return

            if (++observedValuesNumber > 1 || !shouldSkipValue) {
                getValue().removeObserver(this)
                getError().removeObserver(errorObserver)
                isFinished = true
                finishCallback.invoke()
            }
        }
    }

    errorObserver = object : Observer<NetworkError?> {
        override fun onChanged(e: NetworkError?) {
            // A held error is not skipped, so an error already present invokes the callback during
            // registration.
            e ?: return
            getError().removeObserver(this)
            getValue().removeObserver(valueObserver)

            if (isFinished) return
            isFinished = true
            finishCallback.invoke()
        }
    }

    getValue().observeForever(valueObserver)
    if (!isFinished) getError().observeForever(errorObserver)
}

/**
 * These checks read the current holder values; isInProgress is false for null as well as false.
 */
fun AsyncLiveData<*>.hasValue() = getValue().value != null

fun AsyncLiveData<*>.hasError() = getError().value != null

fun AsyncLiveData<*>.isInProgress() = getProgress().value == true
