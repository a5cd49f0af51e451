package com.zentarix.sdk.network.data.v5.cameraconfig

/** Reads and writes the status light of a camera (config key "led/enabled"). */
class LedConfigMapper(configs: Map<String, CameraConfig>) {

    companion object {
        private const val LED_ENABLED_KEY = "led/enabled"

        @JvmStatic
        fun createEnablePatch(value: Boolean) = createPatch(LED_ENABLED_KEY, value)
    }

    val ledConfig: CameraBooleanConfig? = configs.parseSyncable(LED_ENABLED_KEY).asCameraBooleanConfig()
}
