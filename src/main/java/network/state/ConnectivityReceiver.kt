/*
 * Tracks network connectivity in one process-wide LiveData held in the companion object. The
 * broadcast receiver writes a fresh NetworkState on each connectivity intent, refresh polls the
 * same way, and the static getters and a mapped Boolean LiveData read it back. Because
 * LiveData.value is set directly, onReceive and refresh must run on the main thread.
 */
package network.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // EXTRA_NO_CONNECTIVITY defaults to false, so an intent without it counts as possibly
        // connected and the live state is read again.
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            val networkState = readNetworkState(context)
            // Writing only on change spares observers a repeat update; NetworkState equality
            // compares just the two flags.
            if (networkState != _networkState.value) {
                _networkState.value = networkState
                logger.log("CONNECTED, new state: ${intent.action}, $networkState")
            } else {
                logger.log("CONNECTED, same state: ${intent.action}, $networkState")
            }
        } else {
            val reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON)
            logger.log("NO_CONNECTION: $reason")
            // Set even when already disconnected, so observers are notified each time.
            _networkState.value = NetworkState.disconnected()
        }
    }

    companion object : KoinComponent {
        private val loggerLazy: Lazy<Logger> = inject()
        private val logger get() = loggerLazy.value

        /**
         * Starts as null until the first broadcast or refresh, so every getter below reports false
         * before then.
         */
        private val _networkState = MutableLiveData<NetworkState?>()
        private fun readNetworkState(context: Context): NetworkState {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return NetworkState.fromNetworkInfo(activeNetwork)
        }

        @JvmStatic
        val isConnected: Boolean get() = _networkState.value?.isConnected == true
        @JvmStatic
        val isWifi: Boolean get() = _networkState.value?.hasWifi == true
        /** Wi-Fi counts as a fast connection. */
        @JvmStatic
        val isFastConnection: Boolean get() = isWifi

        /**
         * Emits false for a null or disconnected state; like any mapped LiveData, it updates only
         * while observed.
         */
        val connectedLiveData: LiveData<Boolean> =
            _networkState.map { it?.isConnected == true }

        /**
         * Writes the state even if unchanged, so observers are notified on every call.
         */
        fun refresh(context: Context) {
            _networkState.value = readNetworkState(context)
        }
    }

}
