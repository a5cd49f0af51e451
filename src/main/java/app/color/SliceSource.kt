package app.color

import app.record.PlaybackRecord

interface SliceSource {
    fun toSlices(record: PlaybackRecord): List<RecordColorSlice>

    /**
     * A slice source that can also be cleared by calling reset.
     */
    interface ResettableSliceSource : SliceSource {
        fun reset()
    }
}
