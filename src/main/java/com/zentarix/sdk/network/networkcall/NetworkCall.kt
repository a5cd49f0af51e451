/*
 * Wraps a Retrofit call so that its listener hears PREPARED and then a completed status. enqueue
 * stores the listener, posts PREPARED and hands the last entry of calls to Retrofit, whose outcome
 * goes to a NetworkCallHandler. Statuses pass through postStatus, which filters them against
 * postedStatuses and delivers them, inline or via the main looper. execute and executeAsync block
 * or suspend on top of enqueue, while restart and retry append clones to calls. State changes
 * happen under the lock on calls.
 */
package com.zentarix.sdk.network.networkcall

import android.os.Handler
import android.os.Looper
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NetworkErrorAdapterException
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.utils.isTestRun
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import logging.Logger

/**
 * A wrapper for [retrofit2.Call]. [NetworkCall.calls] contains at least one element;
 * [restart] and retries add a cloned successor call to it.
 *
 * Interaction with this object is thread-safe.
 * */
class NetworkCall<T> internal constructor(
    internal val zentarixNetworkSdk: ZentarixNetworkSdk,
    call: Call<T>,
    val isAuthRequired: Boolean,
    @JvmField internal val log: Logger
) {

    companion object {
        val SYNC_CALL_TIMEOUT = ZentarixNetworkSdk.modifiedTimeout(2)
    }

    /**
     * Every operation targets the last entry; earlier attempts stay in the list.
     */
    val currentCall: Call<T> get() = synchronized(calls) { calls.last() }
    val callsCount: Int get() = calls.size

    @Volatile private var canceled = false
    val isCanceled get() = synchronized(calls) { canceled }

    /**
     * Set by enqueue and reused by restart; while it is null, postStatus delivers nothing.
     */
    private var outerCallback: CallStatusListener<T>? = null
    @JvmField internal val calls = mutableListOf(call)
    /**
     * Statuses already delivered for the current attempt; postStatus decides from its size what
     * may still pass.
     */
    private val postedStatuses = mutableListOf<CallStatusListener.CallStatus>()

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    init {
        synchronized(calls) {
            log.log("$this::${calls.size}::${currentCall.request().url}; " + "Created")
        }
    }

    /**
     * A Retrofit call runs only once, so each new attempt needs a clone, which becomes
     * currentCall.
     */
    private fun cloneNativeCall() {
        synchronized(calls) {
            calls.add(currentCall.clone())
        }
    }

    private fun doEnqueue(
        handler: NetworkCallHandler<T>
    ) {
        synchronized(calls) {
            // Results go to the handler passed in, not straight to outerCallback; enqueue and
            // retry build handlers with different arguments.
            currentCall.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Adapter failures carry their own NetworkError; any other Throwable is
                    // wrapped, with a fallback message when it has none.
                    val e = if (t is NetworkErrorAdapterException) { t.toNetworkError() }
                    else { ExceptionError(t, message = t.message ?: "Unknown error") }
                    handler.onChanged(call = this@NetworkCall, status = CallStatusListener.CallStatus.FAILED, error = e)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // isSuccessful means a 2xx code, and the body may still be null; other codes
                    // become a NetworkError built from the raw error body and the code.
                    if (response.isSuccessful) {
                        handler.onChanged(
                            call = this@NetworkCall,
                            status = CallStatusListener.CallStatus.SUCCEEDED,
                            value = response.body()
                        )
                    } else {
                        handler.onChanged(
                            call = this@NetworkCall,
                            status = CallStatusListener.CallStatus.FAILED,
                            error = NetworkError.fromErrorBody(
                                response.errorBody()!!.string(), response.code()
                            )
                        )
                    }
                }
            })
        }
    }

    // Callbacks run inline when already on the main thread or in tests; otherwise they are posted to it.
    private fun isNeedToBeCalledImmediately() = mainThreadHandler.looper.thread == Thread.currentThread() || isTestRun()

    @Suppress("UNCHECKED_CAST")
    private fun notifyStatus(
        status: CallStatusListener.CallStatus,
        value: T?,
        error: NetworkError?,
        call: NetworkCall<T>,
        listener: CallStatusListener<T>
    ) {
        val message = when (status) {
            CallStatusListener.CallStatus.PREPARED -> "proceed: $status"
            CallStatusListener.CallStatus.SUCCEEDED -> "proceed: $status, value: $value"
            CallStatusListener.CallStatus.FAILED -> "proceed: $status, error: $error, message: ${error?.message}"
        }
        synchronized(call.calls) { call.log.log("$call::${call.calls.size}::${call.currentCall.request().url}; $message") }
        // The SDK-wide observable hears every status before this call's own listener, and the
        // status is recorded when it is posted.
        call.zentarixNetworkSdk.globalCallObservable.innerListener.onChanged(call as NetworkCall<Any>, status, value, error)
        listener.onChanged(call, status, value, error)
    }

    /**
     * Cancel this call.
     * Any internal callbacks related to a successor calls will no longer be called.
     */
    fun cancel(): Unit? =
        synchronized(calls) {
            // The CallCanceledError goes through postStatus like any result, e.g. after PREPARED
            // (size 1) it is admitted (size 2), and a response arriving later finds size 2 and is
            // dropped.
            currentCall.cancel()
            canceled = true
            postStatus(CallStatusListener.CallStatus.FAILED, null, CallCanceledError())
        }

    fun enqueue(callback: CallStatusListener<T>) {
        synchronized(calls) {
            // A canceled call ignores enqueue without error; restart clears the flag first.
            if (canceled) {
                return
            }
            // for NetworkCall#restart
            outerCallback = callback
            val handler = NetworkCallHandler(zentarixNetworkSdk, this,log)
            // Posted before the request reaches Retrofit, so it is recorded ahead of any
            // completion.
            postStatus(CallStatusListener.CallStatus.PREPARED, null, null)
            doEnqueue(handler)
            zentarixNetworkSdk.callsTimeoutHandler.handleCall(this)
        }
    }

    // returns value or throws an error
    @Suppress("UNCHECKED_CAST")
    fun execute(): T {
        val latch = CountDownLatch(1)
        var result: T? = null
        var err: NetworkError? = null
        // Completions raised off the main thread are posted to the main looper, so blocking the
        // main thread on the latch could stop that post from ever running.
        check(isTestRun() || mainThreadHandler.looper.thread != Thread.currentThread()) { "execute() cannot be called on the main thread." }
        synchronized(calls) {
            // Checked here because enqueue, which re-takes this reentrant lock, would return
            // silently and the latch would never open.
            if (canceled) throw CallCanceledError()
            enqueue(object : CallStatusListener<T> {
                override fun onChanged(
                    call: NetworkCall<T>?,
                    status: CallStatusListener.CallStatus,
                    value: T?,
                    error: NetworkError?
                ) {
                    if (status == CallStatusListener.CallStatus.FAILED) {
                        err = error
                        latch.countDown()
                    } else if(status == CallStatusListener.CallStatus.SUCCEEDED) {
                        result = value
                        latch.countDown()
                    }
                }
            })
        }
        // Waits with no timeout; writes made before countDown are visible once await returns.
        latch.await()

        err?.let {
            throw it
        }

        // A completion without a value leaves result null, returned through the unchecked cast.
        return result as T
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun executeAsync(): T {
        return suspendCancellableCoroutine {
            val cont = it
            val lock = AtomicBoolean(false)

            // Canceling the coroutine cancels the network call; the FAILED status this posts is
            // then dropped by the isActive check below.
            cont.invokeOnCancellation {
                if (it is CancellationException) {
                    this@NetworkCall.cancel()
                }
            }

            this@NetworkCall.enqueue(
                object : CallStatusListener<T> {
                    override fun onChanged(
                        call: NetworkCall<T>?,
                        status: CallStatusListener.CallStatus,
                        value: T?,
                        error: NetworkError?
                    ) {
                        if (cont.context.isActive.not()) {
                            return
                        }

                        // The flag resumes the continuation at most once; a FAILED status without
                        // an error becomes a generic RuntimeException.
                        if (status.isCompleted && lock.compareAndSet(false, true)) {
                            if (status == CallStatusListener.CallStatus.FAILED) {
                                cont.resumeWithException(error ?: RuntimeException("Call failed"))
                            } else if(status == CallStatusListener.CallStatus.SUCCEEDED) {
                                cont.resume(value as T)
                            }
                        }
                    }
                }
            )
        }
    }

    internal fun logCall(s: String) {
        synchronized(calls) {
            log.log("$this::${calls.size}::${currentCall.request().url}; $s")
        }
    }

    /**
     * Returns null until enqueue sets outerCallback. PREPARED passes only as the first status, and
     * a completed status only while at most one is recorded, e.g. PREPARED (0→1), SUCCEEDED (1→2),
     * then a late FAILED finds 2 and is dropped.
     */
    internal fun postStatus(status: CallStatusListener.CallStatus, value: T? = null, error: NetworkError?): Unit? =
        outerCallback?.let { callback ->
            synchronized(calls) {
                val postedStatusesCount = postedStatuses.size
                if (status == CallStatusListener.CallStatus.PREPARED && postedStatusesCount == 0 ||
                    status.isCompleted && postedStatusesCount <= 1) {
                    if (status.isCompleted) { zentarixNetworkSdk.callsTimeoutHandler.removeCall(this) }
                    postedStatuses.add(status)
                    if (isNeedToBeCalledImmediately()) {
                        notifyStatus(status, value, error, this, callback)
                    } else {
                        mainThreadHandler.post {
                            notifyStatus(status, value, error, this, callback)
                        }
                    }
                }
            }
        }

    /** Clones a new call and enqueues it again. For making retried calls. */
    @Throws(IllegalStateException::class)
    fun restart() {
        // Throws IllegalStateException if never enqueued. cancel runs first so its FAILED reaches
        // the old attempt; then statuses and the flag are reset so enqueue accepts the clone and
        // posts PREPARED again.
        checkNotNull(outerCallback) { "The call wasn't enqueued." }.also {
            synchronized(calls) {
                cancel()
                cloneNativeCall()
                postedStatuses.clear()
                canceled = false
                enqueue(it)
            }
        }
    }

 /* retry */

    internal fun retry(triedUpdateAccessToken: Boolean, triesLeft: Int) {
        synchronized(calls) {
            // Unlike restart, this keeps postedStatuses and posts no PREPARED, so the listener
            // sees one sequence across attempts; a canceled call is not retried.
            if (!canceled) {
                cloneNativeCall()
                doEnqueue(NetworkCallHandler(zentarixNetworkSdk, this, log, triedUpdateAccessToken, triesLeft))
            }
        }
    }

    fun postUnexpectedAccessTokenUpdate(e: NetworkError) {
    }

 /* proxies */

    fun request() = synchronized(calls) { currentCall.request() }

}
