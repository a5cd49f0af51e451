package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A [NetworkCallController] whose request is a suspending [loader] instead of a NetworkCall: each
 * run reports "prepared", then the loaded value or the failure (a NetworkError as is, any other
 * exception wrapped in an ExceptionError). A new run cancels the one before it.
 */
class CoroutineNetworkLiveData<T>(
    private val loader: suspend () -> T
) : NetworkCallController<T>() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var job: Job? = null

    override fun execute(customCallback: CallStatusListener<T>) {
        start(customCallback)
    }

    /** A restart reports into this live data, like GeneratedNetworkCallController's. */
    override fun restartCall() {
        start(getListener())
    }

    override fun cancelCall() {
        job?.cancel()
    }

    private fun start(listener: CallStatusListener<T>) {
        job?.cancel()
        job = scope.launch {
            listener.postPrepared()
            try {
                listener.postValue(null, loader())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                listener.postError(null, e as? NetworkError ?: ExceptionError(e))
            }
        }
    }
}
