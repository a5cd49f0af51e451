/*
 * Reads the sound detection flag and sensitivity from a camera config map once, at construction,
 * and builds single-key patches for changing them.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class SoundDetectorConfigMapper(configs: Map<String, CameraConfig>) {

    companion object {
        private const val SOUND_DETECTOR_ENABLED_KEY = "sound_detection/enabled"
        private const val SOUND_DETECTOR_SENSITIVITY_KEY = "sound_detection/sensitivity"

        fun createSoundDetectorEnabledPatch(value: Boolean) =
            createPatch(SOUND_DETECTOR_ENABLED_KEY, value)

        fun createSoundDetectorSensitivityPatch(value: Int) =
            createPatch(SOUND_DETECTOR_SENSITIVITY_KEY, value)
    }

    val soundDetectorEnabledConfig = configs.parseSyncable(SOUND_DETECTOR_ENABLED_KEY)
        .asCameraBooleanConfig()
    /**
     * Null when the entry lacks a state, its value is not a Double, or its range holds fewer than
     * two numbers.
     */
    val soundDetectorRangeConfig = configs.parseSyncable(SOUND_DETECTOR_SENSITIVITY_KEY)
        .asPointInIntRange()
}
