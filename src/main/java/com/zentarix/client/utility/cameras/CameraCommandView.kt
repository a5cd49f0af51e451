/*
 * Adds two display callbacks to CameraRequestView: one gets a command's camera names, unsupported
 * names and requests, and the other gets its unsupported cameras.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.client.utility.cameras.CameraPowerPresenter.CameraActionRequest
import app.devices.Camera2

interface CameraCommandView : CameraRequestView {
    fun showCommandResults(
        cameraNames: List<String>,
        unsupportedNames: List<String>,
        requests: List<CameraActionRequest>,
        command: CameraCommand
    )

    fun showUnsupportedCameras(command: CameraCommand, cameras: Collection<Camera2>)
}
