/*
 * Maps a v5 camera's JSON onto a data class: each property's @SerializedName gives its key, and
 * every constructor parameter has a default, so a camera can be built from any subset of them. The
 * overridden properties fulfil CameraFields. The derived getters and checks below only read these
 * stored values.
 */
package app.devices

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.CameraCloudArchiveModeOptions
import com.zentarix.sdk.network.data.v5.CameraFields
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import java.util.Date

/**
 * The part of an API v5 camera the device lists read (DeviceRepository's projection): id, name,
 * state, rights, settings, archive mode and schedule, model, services and power.
 */
data class Camera2(
    @SerializedName("id")
    override val id: String = "",
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("server")
    val serverId: String? = null,
    @SerializedName("number")
    val number: Int? = null,
    @SerializedName("online")
    val isOnline: Boolean = false,
    @SerializedName("connected")
    val isConnected: Boolean = false,
    @SerializedName("rotation")
    val rotationAngle: Int = 0,
    @SerializedName("upside_down")
    val isUpsideDown: Boolean = false,
    @SerializedName("sound_enabled")
    val isSoundEnabled: Boolean = false,
    @SerializedName("owner")
    override val owner: String = "",
    @SerializedName("permissions")
    override val permissions: List<String> = emptyList(),
    @SerializedName("is_paid")
    override val isPaid: Boolean = false,
    @SerializedName("features")
    override val features: Map<String, Boolean>? = null,
    @SerializedName("services")
    override val services: Map<String, Any?>? = null,
    @SerializedName("cloud_archive_mode")
    override val cloudArchiveMode: CameraCloudArchiveModeOptions = CameraCloudArchiveModeOptions(),
    @SerializedName("recording_schedule")
    val recordingSchedule: RecordingSchedule? = null,
    @SerializedName("turned_off_until")
    override val turnedOffUntil: Date? = null,
    @SerializedName("device_model")
    val deviceModel: Map<String, String?>? = null,
    @SerializedName("config")
    val config: Map<String, CameraConfig>? = null,
) : CameraFields {
    /** The owner's user id. */
    val ownerId: String get() = owner

    // Read from the device_model map on each access; null when the map is null, has no "vendor"
    // key, or holds null under it.
    val vendor: String? get() = deviceModel?.get("vendor")

    // Same lookup under the "model" key, with the same null cases.
    val model: String? get() = deviceModel?.get("model")

    // False for a null userId even though owner defaults to an empty string, so a missing id never
    // matches; otherwise an exact, case-sensitive comparison.
    fun isOwnedBy(userId: String?): Boolean = userId != null && owner == userId

    // Compares the enum's value string against the permissions list exactly; with the default
    // empty list every check is false.
    fun hasPermission(permission: CameraPermissionTypes): Boolean = permissions.contains(permission.value)
}
