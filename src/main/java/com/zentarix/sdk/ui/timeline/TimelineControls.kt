/*
 * Groups delegate callbacks by concern: day navigation, date and marker taps, the record loading
 * cycle, selection and scale changes.
 */
package com.zentarix.sdk.ui.timeline

import archive.RecordsRequest
import playback.PlaybackRecord

/**
 * What the timeline reports to its delegate. Touch gestures go through TimelineActionHandler instead.
 */
interface TimelineControls {

    fun onDayRefreshed(dayStart: Long)
    fun onDateClicked()
    fun onMarkerPositionChanged(x: Int)
    fun onRecordsLoading(isUpdating: Boolean)
    fun onRecordsLoaded(isUpdating: Boolean, hasRecords: Boolean)
    fun onRecordSelected(record: PlaybackRecord, index: Int, startPosition: Long, byUser: Boolean)
    fun onScaleChanged(scale: Double, byGesture: Boolean)
    /**
     * error is nullable, so a failure may arrive without any RequestError attached.
     */
    fun onRecordsLoadFailed(isUpdating: Boolean, error: RecordsRequest.RequestError?)
    fun onArchiveEndReached(time: Long)
    fun onDayChanged(direction: Int)
}
