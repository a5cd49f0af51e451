package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * The sound detector (API v4 plugin "sound_detector").
 */
data class SoundDetector(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("sensitivity")
    val sensitivity: SoundDetectorSensitivity? = null,
)
