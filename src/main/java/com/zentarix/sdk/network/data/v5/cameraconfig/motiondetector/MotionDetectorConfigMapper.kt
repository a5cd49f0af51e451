/*
 * Reads three motion detector settings from a map of camera configs keyed by path and exposes them
 * as typed properties, computed once at construction and null when an entry is missing or fails
 * its checks. The companion builds patches that write the same keys back. Zones are decoded with
 * MotionDetectorZone.valueOf and encoded with convertToString, so reading and writing use the same
 * row-major '1'/'0' string.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.createPatch
import com.zentarix.sdk.network.data.v5.cameraconfig.numberToInt
import com.zentarix.sdk.network.data.v5.cameraconfig.parseSyncable

class MotionDetectorConfigMapper(configs: Map<String, CameraConfig>) {

    companion object {
        private const val MOTION_DETECTOR_INDEX = 0
        private const val MOTION_DETECTOR_MAIN_KEY = "motion_detector/enabled"
        private const val MOTION_DETECTOR_SENSITIVITY_KEY = "motion_detector/0/sensitivity"
        private const val MOTION_DETECTOR_ZONE_KEY = "motion_detector/0/zones"
        private const val CHECKED_CELL = '1'
        private const val UNCHECKED_CELL = '0'

        fun createMotionDetectorMainPatch(value: Boolean) = createPatch(MOTION_DETECTOR_MAIN_KEY, value)
        fun createMotionDetectorSensitivityPatch(value: Int) = createPatch(MOTION_DETECTOR_SENSITIVITY_KEY, value)
        /**
         * Sends the grid as one character per cell in row-major order, e.g. a 2-column, 1-row zone
         * with only its first cell checked becomes "10".
         */
        fun createMotionDetectorZonePatch(value: MotionDetectorZone): Map<String, String> {
            return mapOf(MOTION_DETECTOR_ZONE_KEY to value.convertToString())
        }

        private fun zoneMapper(value: Boolean): String = (if (value) CHECKED_CELL else UNCHECKED_CELL).toString()
    }

    /**
     * Only a Boolean value produces a config; a value of any other type gives null.
     */
    val motionDetectorMainConfig = parseSyncable(configs, MOTION_DETECTOR_MAIN_KEY)
            ?.let { (config, state) ->
                (config.value as? Boolean)?.let { isEnabled ->
                    MotionDetectorMainConfig(isEnabled, state)
                }
            }
    val motionDetectorSensitivityConfig = parseSyncable(configs, MOTION_DETECTOR_SENSITIVITY_KEY)
            ?.let { (config, state) ->
                val value = config.value.numberToInt()
                // Entries for which numberToInt returns null are dropped, so the range can come
                // out with fewer than three items and be rejected below.
                val bounds = config.range?.mapNotNull { it.numberToInt() }
                if (value != null && bounds != null && bounds.size == 3) {
                    val (minimum, maximum, step) = bounds
                    // E.g. range [0, 100, 10] with value 50 passes; value 120 fails, and so does
                    // step 100, because it is not below maximum - minimum = 100.
                    if (minimum < maximum && value in minimum..maximum && step < maximum - minimum) {
                        MotionDetectorSensitivityConfig(value, minimum, maximum, step, state)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
    val motionDetectorZoneConfig = parseSyncable(configs, MOTION_DETECTOR_ZONE_KEY)
            ?.let { (config, state) ->
                val dimensions = config.range?.mapNotNull { it.numberToInt() }
                val data = config.value as? String
                val type = config.type
                if (dimensions == null || dimensions.size != 2 || type == null || data == null) {
                    null
                } else {
                    // valueOf throws IllegalArgumentException when either dimension is zero or
                    // negative, such as range [0, 4], rather than returning null.
                    val zone = MotionDetectorZone.valueOf(dimensions[0], dimensions[1], data)
                    MotionDetectorZoneConfig(zone, type, state)
                }
            }
}
