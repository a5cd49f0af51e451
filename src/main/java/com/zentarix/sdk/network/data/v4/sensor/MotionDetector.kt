package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * The motion detector (API v4 plugin "motion_detector").
 */
data class MotionDetector(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("x")
    val x: Float = 0f,
    @SerializedName("y")
    val y: Float = 0f,
    @SerializedName("width")
    val width: Float = 1f,
    @SerializedName("height")
    val height: Float = 1f,
    @SerializedName("sensitivity")
    val sensitivity: MotionDetectorSensitivity? = null,
)
