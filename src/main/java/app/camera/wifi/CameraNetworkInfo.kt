/*
 * Holds a camera's connection state, network type and optional Wi-Fi SSID.
 */
package app.camera.wifi

import com.zentarix.sdk.network.data.v5.NetworkType

data class CameraNetworkInfo(
    val isConnected: Boolean,
    val networkType: NetworkType,
    val wifiSsid: String?
) {
}
