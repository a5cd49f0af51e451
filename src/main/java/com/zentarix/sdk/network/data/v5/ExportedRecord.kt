package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * An archive clip exported for download.
 */
data class ExportedRecord(
    @SerializedName("id")
    val id: String,
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("camera_name")
    val cameraName: String? = null,
    @SerializedName("download_url")
    val downloadUrl: String? = null,
    @SerializedName("status")
    val status: ExportedRecordStatus? = null,
    @SerializedName("start_time")
    val startTime: java.util.Date? = null,
    @SerializedName("end_time")
    val endTime: java.util.Date? = null,
    @SerializedName("created_at")
    val createdAt: java.util.Date? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("preview_url")
    val previewUrl: String? = null,
    @SerializedName("size")
    val size: Long? = null,
    /** How far the export has come, in percent, while it is in progress. */
    @SerializedName("progress")
    val progress: Int? = null,
) {
    val createdAtMillis: Long get() = createdAt?.time ?: 0L

    val startTimeMillis: Long? get() = startTime?.time

    val endTimeMillis: Long? get() = endTime?.time

    val fileSizeInBytes: Long? get() = size

    /** Where the exported video is fetched from. */
    val videoUrl: String? get() = url ?: downloadUrl
}
