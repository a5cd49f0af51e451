/*
 * Declares the execute, cancel and restart operations of a network call live data.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.networkcall.CallStatusListener

abstract class NetworkCallController<T> : NetworkCallLiveData<T>() {
    abstract fun execute(customCallback: CallStatusListener<T>)
    abstract fun cancelCall()
    abstract fun restartCall()
}
