/*
 * Holds a sync flag and the optional main and sub stream settings.
 */
package com.zentarix.client.ui.camerasettings.video

data class VideoConfigurationInfo(
    val isSyncing: Boolean,
    val mainStreamInfo: StreamInfo?,
    val subStreamInfo: StreamInfo?
)
