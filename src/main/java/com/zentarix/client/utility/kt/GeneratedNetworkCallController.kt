/*
 * Each start asks the generator for a fresh call and keeps it so cancelCall can cancel it. execute
 * reports to the caller's listener, while restartCall routes the new call through the inherited
 * enqueueCall. A null result leaves nothing to cancel.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall

class GeneratedNetworkCallController<T: Any>(
    private val callGenerator: () -> NetworkCall<T>?
) : NetworkCallController<T>() {
    private var currentCall: NetworkCall<T>? = null

    override fun execute(customCallback: CallStatusListener<T>) {
        startCall(customCallback)
    }

    // Without a custom callback the call is run through this live data
    private fun startCall(customCallback: CallStatusListener<T>?) {
        currentCall = callGenerator()?.apply {
            if (customCallback == null) {
                enqueueCall(this)
            } else {
                enqueue(customCallback)
            }
        }
    }

    override fun cancelCall() {
        currentCall?.cancel()
    }

    override fun restartCall() {
        startCall(null)
    }
}
