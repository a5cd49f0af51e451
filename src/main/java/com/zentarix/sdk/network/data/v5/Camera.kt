/*
 * Holds a camera record that Gson reads from the camera find and get replies. It implements
 * CameraFields, so the feature, service and power extensions work on it too. Its "config" map is
 * keyed by setting name. Each mapper property wraps that one map in a new mapper every time it is
 * read, so the mappers see whatever config the camera was built with and hold no state of their
 * own.
 */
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
    @SerializedName("id") override val id: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("server") val serverId: String? = null,
    @SerializedName("number") val number: Int? = null,
    @SerializedName("online") val isOnline: Boolean = false,
    @SerializedName("connected") val isConnected: Boolean = false,
    @SerializedName("owner") override val owner: String = "",
    @SerializedName("vendor") val vendor: String? = null,
    @SerializedName("permissions") override val permissions: List<String> = emptyList(),
    @SerializedName("is_paid") override val isPaid: Boolean = false,
    @SerializedName("upside_down") val isUpsideDown: Boolean = false,
    @SerializedName("features") override val features: Map<String, Boolean>? = null,
    @SerializedName("device_model") val deviceModel: Map<String, String?>? = null,
    @SerializedName("services") override val services: Map<String, Any?>? = null,
    @SerializedName("alerts_mode") val alertsMode: String? = null,
    @SerializedName("online_mode") val onlineMode: String? = null,
    @SerializedName("cloud_archive_mode") override val cloudArchiveMode: CameraCloudArchiveModeOptions = CameraCloudArchiveModeOptions(),
    @SerializedName("recording_schedule") val recordingSchedule: RecordingSchedule? = null,
    @SerializedName("sound_enabled") val isSoundEnabled: Boolean = false,
    @SerializedName("rotation") val rotation: Int = 0,
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("turned_off_until") override val turnedOffUntil: java.util.Date? = null,
    @SerializedName("config") val config: Map<String, CameraConfig>? = null,
) : CameraFields {
    // A reply without "config" leaves config null, and this turns it into an empty map. Every
    // mapper below therefore gets a non-null map, even for a camera that reports no settings.
    val rawConfigMap: Map<String, CameraConfig> get() = config.orEmpty()

    // This is a computed getter, so each read builds a new mapper over the same map. Reading it
    // twice gives two distinct objects with the same content.
    val soundDetectorConfig: SoundDetectorConfigMapper get() = SoundDetectorConfigMapper(rawConfigMap)

    // The motion detector settings come from the same map as every other mapper here.
    val motionDetectorConfig: MotionDetectorConfigMapper get() = MotionDetectorConfigMapper(rawConfigMap)

    // The video stream settings are read from the shared config map.
    val videoStreamConfigMapper: VideoStreamConfigMapper get() = VideoStreamConfigMapper(rawConfigMap)

    // The microphone settings are read from the shared config map.
    val microphoneConfig: MicrophoneConfigMapper get() = MicrophoneConfigMapper(rawConfigMap)

    // The status-light settings are read from the shared config map.
    val ledConfigMapper: LedConfigMapper get() = LedConfigMapper(rawConfigMap)

    // The night vision settings are read from the shared config map, under the property name as it
    // stands.
    val nighVisionConfig: NightVisionMapper get() = NightVisionMapper(rawConfigMap)

    // The on-screen display settings are read from the shared config map.
    val osdCameraConfigs: OsdConfigMapper get() = OsdConfigMapper(rawConfigMap)

}
