package com.zentarix.sdk.ui.timeline

import playback.ArchiveRequest
import playback.PlaybackRecord

/**
 * Commands that drive the timeline state. Touch gestures go through TimelineActionHandler instead.
 */
interface TimelineControls {

    fun seekTo(position: Long)
    fun pause()
    fun setZoomLevel(zoomLevel: Int)
    fun setPlaying(flag: Boolean)
    fun setControlsEnabled(flag: Boolean, force: Boolean)
    fun selectRecord(record: PlaybackRecord, index: Int, startPosition: Long, flag: Boolean)
    fun setSpeed(speed: Double, flag: Boolean)
    fun setArchiveState(flag: Boolean, state: ArchiveRequest.State)
    fun setPosition(position: Long)
    fun setMode(playbackMode: Int)
}
