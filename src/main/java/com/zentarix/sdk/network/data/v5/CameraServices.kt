package com.zentarix.sdk.network.data.v5

/**
 * Reads a camera's paid services ("services": {"archive": {"enabled", "days"}, "archive_export":
 * {"enabled", "max_duration"}, "event_clips": true, ...}).
 */
object CameraServices {
    const val ARCHIVE = "archive"
    const val ARCHIVE_EXPORT = "archive_export"
    const val LOCAL_ARCHIVE = "local_archive"

    @JvmStatic
    fun isPaid(camera: CameraFields): Boolean = camera.isPaid

    /** The camera can have a cloud archive (it has the service or archive modes to choose). */
    @JvmStatic
    fun isCloudArchiveAvailable(camera: CameraFields): Boolean =
        camera.isServiceEnabled(ARCHIVE) != null || camera.cloudArchiveMode.available.isNotEmpty()

    @JvmStatic
    fun isCloudArchiveActive(camera: CameraFields): Boolean? = camera.isServiceEnabled(ARCHIVE)

    /** How many days the cloud archive keeps. */
    @JvmStatic
    fun getArchiveLimitDays(camera: CameraFields): Double? = camera.serviceNumber(ARCHIVE, "days")

    @JvmStatic
    fun isArchiveExportActive(camera: CameraFields): Boolean? =
        camera.isServiceEnabled(ARCHIVE_EXPORT) ?: camera.isServiceEnabled(ARCHIVE)

    /** The longest clip that may be exported, in milliseconds (the service names seconds); no limit when it names none. */
    @JvmStatic
    fun getArchiveExportDuration(camera: CameraFields): Long =
        camera.serviceNumber(ARCHIVE_EXPORT, "max_duration")?.let { (it * 1000).toLong() } ?: Long.MAX_VALUE

    @JvmStatic
    fun hasActiveService(camera: CameraFields, name: String): Boolean = camera.isServiceEnabled(name) == true

    /** The archive is off because it is not paid for ("inactive_reason": "billing"). */
    @JvmStatic
    fun isServiceInactiveByBillingReason(camera: CameraFields): Boolean =
        !camera.isPaid || camera.serviceText(ARCHIVE, "inactive_reason") == "billing"

    /** The camera's services are paid for, whether it is turned on or off. */
    @JvmStatic
    fun isActive(camera: CameraFields): Boolean = camera.isPaid
}
