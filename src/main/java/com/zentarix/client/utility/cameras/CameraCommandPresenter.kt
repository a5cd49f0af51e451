/*
 * Turns a camera command into one request per camera and passes the requests, with the cameras'
 * display names, to the view.
 */
package com.zentarix.client.utility.cameras

import app.devices.Camera2

class CameraCommandPresenter(private val view: CameraCommandView) : CameraPowerPresenter(view) {
    fun handleCommand(command: CameraCommand, unsupportedCameras: Collection<Camera2>) {
        val namesBatch = ArrayList<String>()
        // Names are added in the same pass as the requests, so namesBatch[i] names the camera of
        // actionRequests[i], and a null name becomes an empty string. Untimed variants pass true
        // and 0 to the builder, while timed variants pass false and their until value. The when
        // covers every sealed variant, so a new variant will not compile until it gets a branch
        // here.
        val actionRequests = command.cameras.map { (_, camera) ->
            namesBatch.add(camera.name.orEmpty())
            when (command) {
                is CameraCommand.UntimedCommand.UntimedPowerCommand -> buildPowerRequest(
                    true,
                    0,
                    camera
                )
                is CameraCommand.TimedCommand.TimedPowerCommand -> buildPowerRequest(
                    false,
                    command.until,
                    camera
                )
                is CameraCommand.UntimedCommand.UntimedNotificationsCommand -> buildNotificationRequest(
                    true,
                    0,
                    camera
                )
                is CameraCommand.TimedCommand.TimedNotificationsCommand -> buildNotificationRequest(
                    false,
                    command.until,
                    camera
                )
            }
        }
        view.showCommandResults(
            cameraNames = namesBatch,
            unsupportedNames = unsupportedCameras.map { camera -> camera.name.orEmpty() },
            requests = actionRequests,
            command = command
        )
    }
}
