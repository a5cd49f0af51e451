/*
 * Contract for a view that sends camera requests and sets notifications or power for a server's
 * camera, with an optional onDone.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.client.utility.cameras.CameraPowerPresenter.CameraActionRequest
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.CallStatusListener

interface CameraRequestView {
    /**
     * Default implementation just enqueues the call
     */
    fun sendRequest(requestParams: CameraActionRequest, callback: CallStatusListener<*>) {
        // Only enqueues the call, and the callback receives its status; implementers can override
        // this to change how requests are sent.
        requestParams.call.enqueue(callback)
    }

    fun setNotifications(
        enabled: Boolean, duration: Long,
        server: Server, camera: Camera, onDone: Runnable?
    )

    fun setPower(
        enabled: Boolean, duration: Long,
        server: Server, camera: Camera, onDone: Runnable?
    )
}
