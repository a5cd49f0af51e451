package archive

import playback.PlaybackRecord

object ArchiveRecordUtils {
    /** True when [time] (ms) falls inside the record: from its start, up to but not at its end. */
    @JvmStatic
    fun contains(record: PlaybackRecord?, time: Long): Boolean {
        if (record == null) return false
        val start = record.date.time
        return time >= start && time < start + record.duration
    }
}
