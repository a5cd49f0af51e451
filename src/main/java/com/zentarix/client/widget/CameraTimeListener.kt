/*
 * Callback receiving a time value reported for one camera id.
 */
package com.zentarix.client.widget

interface CameraTimeListener {
    fun onCameraTime(cameraId: String, time: Long)
}
