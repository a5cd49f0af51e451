@file:JvmName("Enums")

package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/** Image quality of a stream or preview; sent as its number (q=0..3). */
enum class ImageQuality(val value: Int) {
    LOW(0), MEDIUM(1), HIGH(2), ULTRA(3);

    override fun toString(): String = value.toString()

    companion object {
        @JvmStatic
        fun fromInt(value: Int): ImageQuality = entries.firstOrNull { it.value == value } ?: MEDIUM
    }
}

/** The infrared light mode of a camera (plugin "ir_led"). */
enum class IrLed {
    @SerializedName("off") OFF,
    @SerializedName("on") ON,
    @SerializedName("auto") AUTO,
}

/** How a device is connected. */
enum class NetworkType {
    @SerializedName("wired") WIRED,
    @SerializedName("wifi") WIFI,
    @SerializedName("mobile") MOBILE,
    @SerializedName("unknown") UNKNOWN,
}

/** The kind of a device. */
enum class DeviceType {
    @SerializedName("camera") CAMERA,
    @SerializedName("nvr") NVR,
    @SerializedName("doorbell") DOORBELL,
    @SerializedName("embedded") EMBEDDED,
}

enum class PtzMoveDirection {
    @SerializedName("up") UP,
    @SerializedName("down") DOWN,
    @SerializedName("left") LEFT,
    @SerializedName("right") RIGHT,
    @SerializedName("home") HOME,
}

enum class PushToTalkMode {
    @SerializedName("half_duplex") HALF_DUPLEX,
    @SerializedName("full_duplex") FULL_DUPLEX,
}

enum class WifiProtection {
    @SerializedName("none") NONE,
    @SerializedName("wep") WEP,
    @SerializedName("wpa") WPA,
    @SerializedName("wpa2") WPA2,
    @SerializedName("wpa3") WPA3,
}

/** What the cloud archive of a camera records; OFF is never sent (the app sends MANUAL_ONLY). */
enum class CloudArchiveMode(val value: String) {
    @SerializedName("off") OFF("off"),
    @SerializedName("manual_only") MANUAL_ONLY("manual_only"),
    @SerializedName("detection") DETECTION("detection"),
    @SerializedName("continuous") CONTINUOUS("continuous"),
    @SerializedName("sync_local") SYNC_LOCAL("sync_local"),
    @SerializedName("on_schedule") ON_SCHEDULE("on_schedule"),
}

/** The archive mode of a camera and the modes it can take. */
data class CameraCloudArchiveModeOptions(
    @SerializedName("current") val current: CloudArchiveMode? = null,
    @SerializedName("available") val available: List<CloudArchiveMode> = emptyList(),
)

/** How a device is named when it is attached by hand. */
enum class DeviceIdType(val value: String) {
    @SerializedName("serial_number") SERIAL_NUMBER("serial_number"),
    @SerializedName("mac") MAC("mac"),
}

enum class ExportedRecordStatus {
    @SerializedName("in_queue") IN_QUEUE,
    @SerializedName("pending") PENDING,
    @SerializedName("processing") PROCESSING,
    @SerializedName("ready") READY,
    @SerializedName("failed") FAILED,
}

enum class AttachmentTokenStatus {
    @SerializedName("pending") PENDING,
    @SerializedName("finished") FINISHED,
    @SerializedName("expired") EXPIRED,
    @SerializedName("failed") FAILED,
}

/** Motion detector sensitivity (plugin "motion_detector"). */
enum class MotionDetectorSensitivity(val value: Int) {
    @SerializedName("low") LOW(0),
    @SerializedName("medium") MEDIUM(1),
    @SerializedName("high") HIGH(2);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): MotionDetectorSensitivity = entries.firstOrNull { it.value == value } ?: MEDIUM
    }
}

/** Sound detector sensitivity (plugin "sound_detector"). */
enum class SoundDetectorSensitivity(val value: Int) {
    @SerializedName("low") LOW(0),
    @SerializedName("medium") MEDIUM(1),
    @SerializedName("high") HIGH(2);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): SoundDetectorSensitivity = entries.firstOrNull { it.value == value } ?: MEDIUM
    }
}
