package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.LedConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.NightVisionMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorConfigMapper

/**
 * A camera (cameras?op=FIND, cameras/{id}?op=GET) with its settings ("config": key to value and
 * sync state) and the mappers that read them.
 */
data class Camera(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("server") val serverId: String? = null,
    @SerializedName("number") val number: Int? = null,
    @SerializedName("online") val isOnline: Boolean = false,
    @SerializedName("connected") val isConnected: Boolean = false,
    @SerializedName("owner") val owner: String = "",
    @SerializedName("vendor") val vendor: String? = null,
    @SerializedName("permissions") val permissions: List<String> = emptyList(),
    @SerializedName("is_paid") val isPaid: Boolean = false,
    @SerializedName("upside_down") val isUpsideDown: Boolean = false,
    @SerializedName("features") val features: Map<String, Boolean>? = null,
    @SerializedName("device_model") val deviceModel: Map<String, String?>? = null,
    @SerializedName("services") val services: Map<String, Any?>? = null,
    @SerializedName("alerts_mode") val alertsMode: String? = null,
    @SerializedName("online_mode") val onlineMode: String? = null,
    @SerializedName("cloud_archive_mode") val cloudArchiveMode: CameraCloudArchiveModeOptions = CameraCloudArchiveModeOptions(),
    @SerializedName("recording_schedule") val recordingSchedule: RecordingSchedule? = null,
    @SerializedName("sound_enabled") val isSoundEnabled: Boolean = false,
    @SerializedName("rotation") val rotation: Int = 0,
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("turned_off_until") val turnedOffUntil: java.util.Date? = null,
    @SerializedName("config") val config: Map<String, CameraConfig>? = null,
) {
    val rawConfigMap: Map<String, CameraConfig> get() = config.orEmpty()

    val soundDetectorConfig: SoundDetectorConfigMapper get() = SoundDetectorConfigMapper(rawConfigMap)

    val motionDetectorConfig: MotionDetectorConfigMapper get() = MotionDetectorConfigMapper(rawConfigMap)

    val videoStreamConfigMapper: VideoStreamConfigMapper get() = VideoStreamConfigMapper(rawConfigMap)

    val microphoneConfig: MicrophoneConfigMapper get() = MicrophoneConfigMapper(rawConfigMap)

    val ledConfigMapper: LedConfigMapper get() = LedConfigMapper(rawConfigMap)

    val nighVisionConfig: NightVisionMapper get() = NightVisionMapper(rawConfigMap)

    val osdCameraConfigs: OsdConfigMapper get() = OsdConfigMapper(rawConfigMap)

    /** The camera has [feature] (a key of "features" that is true). */
    fun hasFeature(feature: String): Boolean = features?.get(feature) == true

    /**
     * Whether the service [name] of "services" is on: a service is a boolean or an object with
     * "enabled" (on when absent); null when the camera has no such service.
     */
    fun isServiceEnabled(name: String): Boolean? = when (val service = services?.get(name)) {
        is Boolean -> service
        is Map<*, *> -> service["enabled"] as? Boolean ?: true
        else -> null
    }

    /** A number field of the service [name] (e.g. "days" of "archive"). */
    fun serviceNumber(name: String, field: String): Double? = ((services?.get(name) as? Map<*, *>)?.get(field) as? Number)?.toDouble()

    fun serviceText(name: String, field: String): String? = (services?.get(name) as? Map<*, *>)?.get(field) as? String
}
