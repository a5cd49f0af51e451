package com.zentarix.client.utility.cameras

import app.devices.Camera2

/**
 * Listener for [BulkCameraActionDialog] selectable actions with cameras
 */
internal interface CameraActionSelectedListener {
    /**
     * Called when a camera action is selected by user
     *
     * @param action id of the selected action
     * @param cameras list of cameras for which action is to be done
     * @param otherCameras list of remaining cameras, which current action is not applied to
     */
    fun onCameraAction(
            action: Int,
            cameras: Map<String, Camera2>,
            otherCameras: Map<String, Camera2>)
}
