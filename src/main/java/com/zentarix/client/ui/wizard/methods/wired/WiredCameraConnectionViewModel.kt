/*
 * Reads the wired-camera connection type and device ID from a SavedStateHandle, so both values
 * survive process recreation.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

class WiredCameraConnectionViewModel(
    private val handle: SavedStateHandle,
) : ViewModel() {
    val connectionType: WiredCameraConnectionType
        get() = handle[STATE_CONNECTION_TYPE] ?: error("Connection type was not set")

    var deviceId: String?
        get() = handle[STATE_DEVICE_ID]
        set(value) {
            handle[STATE_DEVICE_ID] = value
        }

    fun requireDeviceId(): String {
        // Throws IllegalStateException when deviceId is null.
        return checkNotNull(deviceId) { "Device ID was not set" }
    }

    companion object {
        private const val STATE_CONNECTION_TYPE = "connectionType"
        private const val STATE_DEVICE_ID = "deviceId"
    }
}
