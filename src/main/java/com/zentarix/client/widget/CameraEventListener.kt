/*
 * Single callback contract joining playback and camera time updates with camera selection, camera
 * events, archive time and a per-type event filter.
 */
package com.zentarix.client.widget

import com.zentarix.client.legacy.CameraEvent

interface CameraEventListener : PlaybackTimeListener, CameraTimeListener {
    fun onCameraSelected(cameraId: String)

    fun onCameraEvent(cameraEvent: CameraEvent)

    fun onCameraArchiveTime(cameraId: String, time: Long)

    fun shouldHandleEvent(cameraId: String, eventType: Int): Boolean

}
