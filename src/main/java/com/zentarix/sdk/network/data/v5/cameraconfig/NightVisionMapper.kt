package com.zentarix.sdk.network.data.v5.cameraconfig

import com.google.gson.annotations.SerializedName

/** The infrared (night vision) mode of a camera ("night_vision/mode"). */
enum class NighVisionMode(val value: String) {
    @SerializedName("off") OFF("off"),
    @SerializedName("on") ON("on"),
    @SerializedName("auto") AUTO("auto");

    companion object {
        @JvmStatic
        fun fromValue(value: Any?): NighVisionMode? = entries.firstOrNull { it.value == value }
    }
}

/** The night vision mode with its sync state. */
data class NightVisionState(val value: NighVisionMode, val state: CameraConfigState)

/** Reads and writes the night vision mode of a camera. */
class NightVisionMapper(configs: Map<String, CameraConfig>) {

    companion object {
        private const val NIGHT_VISION_MODE_KEY = "night_vision/mode"

        @JvmStatic
        fun createNightVisionPatch(mode: NighVisionMode) = createPatch(NIGHT_VISION_MODE_KEY, mode.value)
    }

    val nightVisionState: NightVisionState? = configs.parseSyncable(NIGHT_VISION_MODE_KEY)?.let { (config, state) ->
        NighVisionMode.fromValue(config.value)?.let { NightVisionState(it, state) }
    }
}
