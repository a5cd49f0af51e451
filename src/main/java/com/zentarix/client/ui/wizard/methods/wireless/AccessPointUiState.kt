/*
 * Holds what the screen needs to show one access point in a list.
 */
package com.zentarix.client.ui.wizard.methods.wireless

data class AccessPointUiState(val ssid: String, val isSecure: Boolean, val signalLevel: Int)
