/*
 * Lists the three states the reconnecting screen can show; only Connecting carries data, the
 * network's SSID.
 */
package com.zentarix.client.ui.wizard.methods.wifi

sealed class CameraReconnectingUiState {
    data class Connecting(val wifiSsid: String) : CameraReconnectingUiState()
    object CableDisconnected : CameraReconnectingUiState()
    object Error : CameraReconnectingUiState()
}
