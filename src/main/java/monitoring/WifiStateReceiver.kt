package monitoring

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import logging.Logger
import network.state.ConnectivityReceiver
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Follows Wi-Fi being switched on and off: logs the new state and re-reads the network state, so
 * ConnectivityReceiver.isWifi is current (the Wi-Fi reconnection screens read it).
 */
class WifiStateReceiver : BroadcastReceiver(), KoinComponent {
    private val logger: Logger by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
            val state = when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                WifiManager.WIFI_STATE_ENABLED -> "ENABLED"
                WifiManager.WIFI_STATE_ENABLING -> "ENABLING"
                WifiManager.WIFI_STATE_DISABLED -> "DISABLED"
                WifiManager.WIFI_STATE_DISABLING -> "DISABLING"
                else -> "UNKNOWN"
            }
            logger.log("WIFI state: $state")
        }
        ConnectivityReceiver.refresh(context)
    }
}
