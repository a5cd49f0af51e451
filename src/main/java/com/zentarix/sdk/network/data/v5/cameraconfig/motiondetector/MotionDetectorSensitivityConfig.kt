/*
 * Holds the current sensitivity with its checked bounds and step, plus its sync state.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

data class MotionDetectorSensitivityConfig(
        val value: Int,
        val minimum: Int,
        val maximum: Int,
        val step: Int,
        val state: CameraConfigState
)
