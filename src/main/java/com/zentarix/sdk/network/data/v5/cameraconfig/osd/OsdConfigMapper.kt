package com.zentarix.sdk.network.data.v5.cameraconfig.osd

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.asCameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.createPatch
import com.zentarix.sdk.network.data.v5.cameraconfig.numberToInt
import com.zentarix.sdk.network.data.v5.cameraconfig.parseSyncable

/** A point of the picture where an OSD text starts (in the camera's OSD coordinates). */
data class OsdPosition(val x: Int, val y: Int)

/** The date format of the OSD: the chosen one and those the camera offers. */
data class OsdDateFormatConfig(val chosenFormat: String, val formats: List<String>, val state: CameraConfigState)

/** The area OSD positions are measured in. */
data class OsdArea(val width: Int, val height: Int)

/** The chosen position of an OSD text and the area ("range": [width, height]) it lies in. */
data class OsdPositionConfig(val chosenPosition: OsdPosition, val range: OsdArea)

/** A text shown on the picture, with its sync state and its allowed length ("range": [min, max]). */
data class OsdTextConfig(val text: String, val state: CameraConfigState, val minLength: Int = 0, val maxLength: Int = Int.MAX_VALUE) {
    val currentText: String get() = text
}

/**
 * Reads and writes the on-screen display (OSD) settings of a camera: the camera name and the date
 * over the picture, their positions, the date format and the text style. Keys "osd/name/enabled",
 * "osd/name/text", "osd/name/position" ([x, y]), "osd/date/enabled", "osd/date/position",
 * "osd/date/24h", "osd/date/format" (range = the formats), "osd/date/day_of_week",
 * "osd/style/transparent", "osd/style/flashing".
 */
class OsdConfigMapper(configs: Map<String, CameraConfig>) {

    companion object {
        private const val NAME_ENABLED = "osd/name/enabled"
        private const val NAME_TEXT = "osd/name/text"
        private const val NAME_POSITION = "osd/name/position"
        private const val DATE_ENABLED = "osd/date/enabled"
        private const val DATE_POSITION = "osd/date/position"
        private const val DATE_24H = "osd/date/24h"
        private const val DATE_FORMAT = "osd/date/format"
        private const val DAY_OF_WEEK = "osd/date/day_of_week"
        private const val TRANSPARENT = "osd/style/transparent"
        private const val FLASHING = "osd/style/flashing"

        @JvmStatic fun createNameOsdMainConfigPatch(value: Boolean) = createPatch(NAME_ENABLED, value)
        @JvmStatic fun createNameDisplayTextPatch(value: String) = createPatch(NAME_TEXT, value)
        @JvmStatic fun createNameDisplayPositionPatch(value: OsdPosition) = createPatch(NAME_POSITION, listOf(value.x, value.y))
        @JvmStatic fun createDateOsdMainConfigPatch(value: Boolean) = createPatch(DATE_ENABLED, value)
        @JvmStatic fun createDateDisplayPositionPatch(value: OsdPosition) = createPatch(DATE_POSITION, listOf(value.x, value.y))
        @JvmStatic fun createDateDisplay24hOsdConfigPatch(value: Boolean) = createPatch(DATE_24H, value)
        @JvmStatic fun createDateDisplayFormatOsdConfigPatch(value: String) = createPatch(DATE_FORMAT, value)
        @JvmStatic fun createDayOfWeekOsdConfigPatch(value: Boolean) = createPatch(DAY_OF_WEEK, value)
        @JvmStatic fun createTransparentOsdConfigPatch(value: Boolean) = createPatch(TRANSPARENT, value)
        @JvmStatic fun createFlashingOsdConfigPatch(value: Boolean) = createPatch(FLASHING, value)

        private fun position(configs: Map<String, CameraConfig>, key: String): OsdPositionConfig? {
            val list = configs[key]?.value as? List<*> ?: return null
            val x = numberToInt(list.getOrNull(0)) ?: return null
            val y = numberToInt(list.getOrNull(1)) ?: return null
            val range = configs[key]?.range
            val width = numberToInt(range?.getOrNull(0)) ?: return null
            val height = numberToInt(range?.getOrNull(1)) ?: return null
            return OsdPositionConfig(OsdPosition(x, y), OsdArea(width, height))
        }
    }

    val nameOsdMainConfig: CameraBooleanConfig? = configs.parseSyncable(NAME_ENABLED).asCameraBooleanConfig()
    val nameDisplayText: OsdTextConfig? = configs.parseSyncable(NAME_TEXT)?.let { (config, state) ->
        (config.value as? String)?.let {
            OsdTextConfig(it, state, numberToInt(config.range?.getOrNull(0)) ?: 0, numberToInt(config.range?.getOrNull(1)) ?: Int.MAX_VALUE)
        }
    }
    val nameDisplayPosition: OsdPositionConfig? = position(configs, NAME_POSITION)
    val dateOsdMainConfig: CameraBooleanConfig? = configs.parseSyncable(DATE_ENABLED).asCameraBooleanConfig()
    val dateDisplayPosition: OsdPositionConfig? = position(configs, DATE_POSITION)
    val dateDisplay24hOsdConfig: CameraBooleanConfig? = configs.parseSyncable(DATE_24H).asCameraBooleanConfig()
    val dateDisplayFormatOsdConfig: OsdDateFormatConfig? = configs.parseSyncable(DATE_FORMAT)?.let { (config, state) ->
        (config.value as? String)?.let { chosen ->
            OsdDateFormatConfig(chosen, config.range.orEmpty().filterIsInstance<String>(), state)
        }
    }
    val dayOfWeekOsdConfig: CameraBooleanConfig? = configs.parseSyncable(DAY_OF_WEEK).asCameraBooleanConfig()
    val transparentOsdConfig: CameraBooleanConfig? = configs.parseSyncable(TRANSPARENT).asCameraBooleanConfig()
    val flashingOsdConfig: CameraBooleanConfig? = configs.parseSyncable(FLASHING).asCameraBooleanConfig()
}
