/*
 * Value object for connectivity with two flags, a label derived for logging, and equality and
 * hashing over both flags. fromNetworkInfo turns a possibly null NetworkInfo into a state.
 */
package network.state

import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo

class NetworkState(
    val isConnected: Boolean,
    val hasWifi: Boolean
) {
    /**
     * Computed once at construction: connected without Wi-Fi gives SOME_NETWORK, and hasWifi
     * without a connection gives OFF.
     */
    private val label = when {
        isConnected && hasWifi -> "WIFI"
        isConnected -> "SOME_NETWORK"
        else -> "OFF"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkState) return false

        if (isConnected != other.isConnected) return false
        return hasWifi == other.hasWifi
    }

    override fun hashCode(): Int {
        // Hash is 31 * connected + wifi, so the four states map to 0, 1, 31 and 32.
        var result = if (isConnected) 1 else 0
        result = 31 * result + (if (hasWifi) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "NetworkState:$label"
    }

    companion object {
        fun disconnected() =
            NetworkState(false, false)

        fun fromNetworkInfo(networkInfo: NetworkInfo?): NetworkState {
            // A null or unconnected NetworkInfo yields disconnected; otherwise isConnected takes
            // isAvailable, so a connected but unavailable network reads as not connected.
            return if (networkInfo != null && networkInfo.isConnected) {
                NetworkState(
                    networkInfo.isAvailable,
                    networkInfo.type == TYPE_WIFI
                )
            } else {
                disconnected()
            }
        }
    }
}
