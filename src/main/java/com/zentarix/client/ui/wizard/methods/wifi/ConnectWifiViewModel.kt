/*
 * Reads the wifi reconnection flow arguments from the saved state and exposes the camera model id
 * and a server id, which is derived by parsing the camera id on each read.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.camera.CameraId
import com.zentarix.client.WifiReconnectionFlowArgs

class ConnectWifiViewModel(
    handle: SavedStateHandle,
) : ViewModel() {

    private val args = WifiReconnectionFlowArgs.fromSavedStateHandle(handle)

    val cameraModelId: String?
        get() = args.cameraModelId

    val serverId: String
        get() = CameraId.parse(args.cameraId).serverIdValue
}
