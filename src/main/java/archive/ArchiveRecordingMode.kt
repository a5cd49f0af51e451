package archive

/** How a camera's cloud archive records, as the archive settings screen offers it. */
enum class ArchiveRecordingMode {
    OFF,
    DETECTION,
    CONTINUOUS,
    SYNC_LOCAL,
    ON_SCHEDULE,
}

/** A recording mode of the camera and whether the user can choose it. */
data class ArchiveRecordingInfo(
    val mode: ArchiveRecordingMode,
    val isAvailable: Boolean,
)

/** A camera's cloud archive recording as the archive settings get it. */
sealed class ArchiveRecordingState {
    object Loading : ArchiveRecordingState()

    /** Not paid for, or the user may not manage it. */
    object NotAvailable : ArchiveRecordingState()

    /** The camera has no cloud archive. */
    object NotSupported : ArchiveRecordingState()

    object Disabled : ArchiveRecordingState()

    /** The current mode, and whether the archive may be changed. */
    data class Loaded(
        val info: ArchiveRecordingInfo,
        val isEnabled: Boolean,
    ) : ArchiveRecordingState()
}
