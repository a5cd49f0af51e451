package bb

import com.zentarix.sdk.network.data.v5.ArchiveRecord
import playback.PlaybackRecord
import java.util.Date

/**
 * An archive record as the cloud sent it, for the timeline: a plain recording (type 0) that can be
 * played. A record still being written (no end yet) lasts until now.
 */
class NetworkPlaybackRecord(private val record: ArchiveRecord) : PlaybackRecord {
    override val date: Date get() = record.startTime

    override val duration: Long
        get() = (record.endTime?.time ?: System.currentTimeMillis()) - record.startTime.time

    override val type: Int get() = 0

    override fun hasRecording(): Boolean = true
}
