package com.zentarix.client.ui.camerasettings.video

/**
 * Whether a stream's configuration shown on screen matches the camera's.
 */
enum class SyncState {
    Synced,
    Syncing,
    FailedToSync
}
