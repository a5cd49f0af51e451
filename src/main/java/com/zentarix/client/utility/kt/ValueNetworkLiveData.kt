/*
 * Runs a suspend network call as a NetworkCallController, reporting PREPARED, then SUCCEEDED with
 * the result or FAILED with the exception to a listener. Each execute or restart launches a new
 * coroutine on the main dispatcher, moves the call itself to the IO dispatcher, and keeps only the
 * latest Job for cancelCall.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.CallStatusListener

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class CoroutineValueNetworkLiveData<T>(val networkCall: suspend () -> T) : NetworkCallController<T>() {

    private var job: Job? = null

    private fun internalSync(listener: CallStatusListener<T>?) {
        val listenerInternal = listener ?: getListener()

        job = GlobalScope.launchInScope(Dispatchers.Main) {
            listenerInternal.onChanged(null, CallStatusListener.CallStatus.PREPARED, null, null)
            try {
                val result = withContext(Dispatchers.IO) { networkCall.invoke() }
                listenerInternal.onChanged(null, CallStatusListener.CallStatus.SUCCEEDED, result, null)
            } catch (ex: CancellationException) {
                // Rethrown so a cancelled job is not reported as FAILED.
                throw ex
            } catch (ex: Exception) {
                listenerInternal.onChanged(null, CallStatusListener.CallStatus.FAILED, null, ExceptionError(ex))
            }
        }
    }

    override fun execute(customCallback: CallStatusListener<T>) {
        internalSync(customCallback)
    }

    override fun cancelCall() {
        job?.cancel()
    }

    override fun restartCall() {
        // Null makes internalSync fall back to getListener().
        internalSync(null)
    }
}
