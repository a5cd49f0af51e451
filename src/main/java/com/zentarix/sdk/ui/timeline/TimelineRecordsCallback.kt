package com.zentarix.sdk.ui.timeline

import playback.PlaybackRecord

/**
 * Invoked inside the coroutine launched on the caller's scope, after the cropping finishes.
 */
interface TimelineRecordsCallback {
    fun onRecordsReady(records: List<PlaybackRecord>)
}
