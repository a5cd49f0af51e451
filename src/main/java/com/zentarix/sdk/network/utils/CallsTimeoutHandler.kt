/*
 * Arms a per-call timer on a dedicated handler thread and, if nothing cancels it, logs the call
 * and posts a FAILED status whose error wraps a TimeoutException naming the request URL.
 * handleCall arms the timer and removeCall cancels it, and both are keyed on the same call
 * instance.
 */
package com.zentarix.sdk.network.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.util.concurrent.TimeoutException

class CallsTimeoutHandler(val timeout: Long) {

    companion object {
        private const val TIMEOUT_MESSAGE = 0

        fun createTimeoutError(
            timeout: Long = NetworkCall.SYNC_CALL_TIMEOUT,
            callName: String? = null
        ): ExceptionError {
            val call = callName ?: "unknown call"
            return ExceptionError(TimeoutException("Call took to long time ($timeout): $call"))
        }
    }

    /**
     * The thread is started once per instance, and handleMessage runs on it rather than on the
     * thread that called handleCall.
     */
    private val handler = HandlerThread("CallsTimeoutHandlerThread").let {
        it.start()
        it.looper
    }.let {
        object : Handler(it) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val timeout = msg.arg1
                val call = msg.obj as NetworkCall<*>
                val url = call.request().url
                val status = "finish with status: TIMEOUT ($timeout)"

                // Logged under the call's lock, prefixed with the call and its current request URL
                synchronized(call.calls) {
                    call.log.log("$call::${call.calls.size}::${call.currentCall.request().url}; $status")
                }

                call.postStatus(
                    status = CallStatusListener.CallStatus.FAILED,
                    error = createTimeoutError(timeout.toLong(), url.toString())
                )
            }

        }
    }

    internal fun handleCall(call: NetworkCall<*>) {
        // obj holds the call so that removeMessages can find this message again, and arg1 holds
        // the timeout only for the log and error text; with a timeout of 5000 the message is
        // handled 5000 ms after this call.
        val message = Message.obtain(handler, TIMEOUT_MESSAGE, timeout.toInt(), 0, call)
        handler.sendMessageDelayed(message, timeout)
    }

    internal fun removeCall(call: NetworkCall<*>) {
        handler.removeMessages(TIMEOUT_MESSAGE, call)
    }

}
