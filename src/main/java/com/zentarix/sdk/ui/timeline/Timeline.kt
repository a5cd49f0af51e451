/*
 * Turns playback records into colored timeline drawing data and clips records to one day, with the
 * work done on Dispatchers.Default. constructDrawingRecords and cropRecordsToDay launch in a
 * caller's scope and pass the result to a callback, while their suspend variants can be awaited
 * directly. Each record is colored by asking every SliceSource for slices, which become
 * RecordPainters. Resettable slice sources are reset only after a whole batch is built, so any
 * state they keep spans exactly one call.
 */
package com.zentarix.sdk.ui.timeline

import android.graphics.Paint
import app.color.RecordColorSlice
import app.color.SliceSource
import dates.DateFormats
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playback.PlaybackRecord
import playback.ProfileRepository

/**
 * Collects slices from the rules in list order, so later rules' painters come after earlier ones;
 * an empty rule list gives a record with no painters.
 */
private fun buildDrawingRecord(
    record: PlaybackRecord,
    rules: List<SliceSource>
): DrawingRecord {
    val colorSlices = mutableListOf<RecordColorSlice>()
    rules.forEach { colorSlices += it.toSlices(record) }
    val slices = colorSlices.toList()
    return DrawingRecord(record, slices.toColorSlices())
}

fun constructDrawingRecords(
    records: List<PlaybackRecord>,
    rules: List<SliceSource>,
    coroutineScope: CoroutineScope,
    callback: DrawingRecordsCallback,
) {
    // The callback runs in the scope's context after withContext returns; if the scope is
    // cancelled first, it is not called.
    coroutineScope.launch {
        val drawable = constructDrawingRecordsSuspend(records, rules)
        callback.onDrawingRecordsReady(drawable)
    }
}

suspend fun constructDrawingRecordsSuspend(
    records: List<PlaybackRecord>,
    rules: List<SliceSource>,
): List<DrawingRecord> = withContext(Dispatchers.Default) {
    // All records share the same rule instances, so a stateful source sees the whole batch before
    // the reset below.
    val result = records.map { buildDrawingRecord(it, rules) }
    // reset stateful color sources
    for (slice in rules) {
        (slice as? SliceSource.ResettableSliceSource)?.reset()
    }
    return@withContext result
}

fun cropRecordsToDay(
    gateway: ProfileRepository,
    recordList: List<PlaybackRecord>,
    timestamp: Long,
    coroutineScope: CoroutineScope,
    callback: TimelineRecordsCallback,
) {
    coroutineScope.launch {
        val records = cropRecordsToDaySuspend(
            gateway = gateway,
            records = recordList,
            timestamp = timestamp
        )
        callback.onRecordsReady(records)
    }
}

/**
 * Keeps records that overlap the day of timestamp, recreating those that cross a day boundary with
 * clipped bounds.
 */
suspend fun cropRecordsToDaySuspend(
    gateway: ProfileRepository,
    records: List<PlaybackRecord>,
    timestamp: Long,
): List<PlaybackRecord> = withContext(Dispatchers.Default) {
    val dayStart = DateFormats.startOfDay(timestamp)
    val dayEnd = DateFormats.endOfDay(timestamp)
    val result = mutableListOf<PlaybackRecord>()
    for (record in records) {
        val recEnd = record.date.time + record.duration
        // The checks are strict, so a record ending exactly at dayStart is kept and becomes a
        // zero-length record at dayStart.
        if (recEnd < dayStart) continue
        if (record.date.time > dayEnd) continue
        // A record starting exactly at dayStart fails this test and is rebuilt with its own
        // bounds.
        if (record.date.time > dayStart && recEnd < dayEnd) {
            result += record
        } else {
            // With dayStart 1000, dayEnd 2000 and a record at 900 lasting 300, recEnd is 1200, so
            // min is 1000 and max is 1200, giving a new record at 1000 lasting 200.
            val min = record.date.time.coerceAtLeast(dayStart)
            val max = recEnd.coerceAtMost(dayEnd)
            // Only the clipped start, the duration, type and isPlaybackAllowed are passed to the
            // new record.
            result += gateway.create(
                Date(min),
                max - min,
                record.type,
                record.isPlaybackAllowed
            )
        }
    }
    return@withContext result.toList()
}

private fun List<RecordColorSlice>.toColorSlices(): List<RecordPainter> {
    return map { slice ->
        RecordPainter(
            start = slice.start,
            end = slice.end,
            paint = Paint().apply { color = slice.color }
        )
    }
}
