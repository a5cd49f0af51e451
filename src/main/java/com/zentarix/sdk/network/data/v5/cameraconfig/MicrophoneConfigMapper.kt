/*
 * Reads the camera's config map once, at construction, into typed microphone settings that are
 * never refreshed. Companion methods build changes to those keys through createPatch.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

/** Reads and writes the microphone of a camera ("microphone/enabled", "microphone/sensitivity"). */
class MicrophoneConfigMapper(configs: Map<String, CameraConfig>) {

    companion object {
        private const val MICROPHONE_ENABLED_KEY = "microphone/enabled"
        private const val MICROPHONE_SENSITIVITY_KEY = "microphone/sensitivity"

        @JvmStatic
        fun createMicrophoneEnabledPatch(value: Boolean) = createPatch(MICROPHONE_ENABLED_KEY, value)

        @JvmStatic
        fun createMicrophoneSensitivityPatch(value: Int) = createPatch(MICROPHONE_SENSITIVITY_KEY, value)
    }

    /**
     * Null when parseSyncable finds nothing or the value is not a Boolean.
     */
    val microphoneEnabledConfig: CameraBooleanConfig? =
        configs.parseSyncable(MICROPHONE_ENABLED_KEY).asCameraBooleanConfig()

    /**
     * Null whenever asPointInIntRange yields nothing for this key.
     */
    val microphoneSensitivityConfig: PointInIntRangeConfig? =
        configs.parseSyncable(MICROPHONE_SENSITIVITY_KEY).asPointInIntRange()
}
