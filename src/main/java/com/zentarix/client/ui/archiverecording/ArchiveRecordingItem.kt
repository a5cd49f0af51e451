/*
 * Pairs one archive recording mode with its availability and configuration state.
 */
package com.zentarix.client.ui.archiverecording

import archive.ArchiveRecordingMode

data class ArchiveRecordingItem(
    val mode: ArchiveRecordingMode,
    val isAvailable: Boolean,
    val configurationState: ConfigurationState
)
