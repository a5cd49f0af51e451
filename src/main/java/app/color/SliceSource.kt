/*
 * Turns records into color slices; the nested variant adds reset.
 */
package app.color

import playback.PlaybackRecord

interface SliceSource {
    fun toSlices(record: PlaybackRecord): List<RecordColorSlice>

    interface ResettableSliceSource : SliceSource {
        fun reset()
    }
}
