@file:JvmName("Detectors")

package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/** The motion detector plugin: on or off, the watched area (0..1 of the picture) and the sensitivity. */
data class MotionDetector(
    @SerializedName("enabled") val isEnabled: Boolean,
    @SerializedName("x") val x: Float,
    @SerializedName("y") val y: Float,
    @SerializedName("width") val width: Float,
    @SerializedName("height") val height: Float,
    @SerializedName("sensitivity") val sensitivity: MotionDetectorSensitivity,
)

/** The sound detector plugin. */
data class SoundDetector(
    @SerializedName("enabled") val isEnabled: Boolean,
    @SerializedName("sensitivity") val sensitivity: SoundDetectorSensitivity,
)

/** The status light of a camera (plugin "led"). */
data class Led(
    @SerializedName("enabled") val isEnabled: Boolean,
) {
    companion object {
        @JvmField
        val ON = Led(true)

        @JvmField
        val OFF = Led(false)
    }
}
