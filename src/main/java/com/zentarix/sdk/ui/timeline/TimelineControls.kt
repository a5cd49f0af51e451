package com.zentarix.sdk.ui.timeline

import archive.RecordsRequest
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
    fun requestArchive(flag: Boolean, error: RecordsRequest.RequestError?)
    fun setPosition(position: Long)
    fun setMode(playbackMode: Int)
}
