package com.zentarix.client.ui.archiverecording

import archive.ArchiveRecordingMode

/**
 * The activity routes DisplaySettings to settings and ServiceNotAvailable to duration adjustment. Every
 * other state goes to loading.
 */
sealed class ArchiveRecordingState {

    object Loading : ArchiveRecordingState()

    object Ready : ArchiveRecordingState()

    data class DisplaySettings(
        val items: List<ArchiveRecordingItem>,
        val selectedMode: ArchiveRecordingMode,
        val isModeChangeAvailable: Boolean,
        val storePeriodDays: Int,
        val isManageAvailable: Boolean
    ) : ArchiveRecordingState()

    data class ServiceNotAvailable(
        val isManageAvailable: Boolean
    ) : ArchiveRecordingState()

    object Empty : ArchiveRecordingState()
}
