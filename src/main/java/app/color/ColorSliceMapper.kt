/*
 * Maps each playback record to exactly one slice from its start timestamp to start plus duration,
 * colored by the supplied callback.
 */
package app.color

import playback.PlaybackRecord

open class ColorSliceMapper(private val colorCallback: ColorCallback) : SliceSource {
    override fun toSlices(record: PlaybackRecord): List<RecordColorSlice> {
        val startTimeStamp = record.startDate.time
        // Start 1000 with a duration of 500 ms gives end 1500.
        val endTimeStamp = record.duration + startTimeStamp
        val color = colorCallback.colorFor(record)
        return listOf(RecordColorSlice(startTimeStamp, endTimeStamp, color))
    }
}
