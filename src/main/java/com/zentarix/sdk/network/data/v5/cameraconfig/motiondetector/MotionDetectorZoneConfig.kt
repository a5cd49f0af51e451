/*
 * Pairs a decoded zone grid with the config's type string and sync state.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

data class MotionDetectorZoneConfig(
        val value: MotionDetectorZone,
        val type: String,
        val state: CameraConfigState
)
