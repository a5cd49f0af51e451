/*
 * Gives the list refresh period in milliseconds, based on the server list size type and the
 * connection speed.
 */
package com.zentarix.client.utility

import network.state.ConnectivityReceiver
import values.MutableValue as ValueHolder

class RefreshIntervalProvider(private val serverListSizeTypeHolder: ValueHolder<Int>) {
    val refreshInterval: Long
        get() = when (serverListSizeTypeHolder.value) {
            // Size types 2 and 3 always give 5 minutes, whatever the connection speed.
            2, 3 -> 300000
            else -> when (ConnectivityReceiver.isFastConnection) {
                true -> 30000
                else -> 60000
            }
        }
}
