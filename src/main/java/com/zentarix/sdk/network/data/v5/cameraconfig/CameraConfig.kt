package com.zentarix.sdk.network.data.v5.cameraconfig

import com.google.gson.annotations.SerializedName

/**
 * One key of a camera's config ("motion_detector/enabled", ...): the wanted [value], the
 * [lastKnownValue] the camera reported, the allowed [range] and whether the camera has it yet.
 */
data class CameraConfig(
    @SerializedName("value") val value: Any?,
    @SerializedName("last_known_value") val lastKnownValue: Any? = null,
    @SerializedName("range") val range: List<Any?>? = null,
    @SerializedName("state") val state: CameraConfigState? = null,
    @SerializedName("type") val type: String? = null,
)

enum class CameraConfigState {
    @SerializedName("synced") SYNCED,
    @SerializedName("syncing") SYNCING,
    @SerializedName("failed_to_sync") FAILED_TO_SYNC,
}

/** The main or the second (lower quality) video stream. */
enum class StreamConfigType(val key: String) { Main("main"), Sub("sub") }

enum class StreamParameterConfigType(val key: String) { Bitrate("bitrate"), Fps("fps"), Resolution("resolution") }

/** A boolean config key with its sync state. */
data class CameraBooleanConfig(val isEnabled: Boolean, val state: CameraConfigState)
