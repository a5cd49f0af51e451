package records

import com.zentarix.sdk.network.data.v5.ExportedRecordStatus

/** One exported archive clip as the gallery lists it, with its camera's and folder's names. */
data class RecordEntity(
    val id: String,
    val cameraId: String?,
    val cameraName: String?,
    val folderName: String?,
    val createdAtMillis: Long?,
    val startTimeMillis: Long?,
    val endTimeMillis: Long?,
    val status: ExportedRecordStatus?,
    val progress: Int?,
    val fileSizeInBytes: Long?,
    val previewUrl: String?,
    val videoUrl: String?,
)
