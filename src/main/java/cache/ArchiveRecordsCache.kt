package cache

import android.content.Context
import dates.DateFormats
import playback.PlaybackRecord
import playback.ProfileRepository
import sync.cache.SyncCache
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Date

/**
 * The archive records of one camera stream ([scope], "archiveId-streamId") kept per day in an
 * app-private file, so the timeline can show a day at once while it asks the cloud again.
 */
class ArchiveRecordsCache(
    private val gateway: ProfileRepository,
    context: Context,
    scope: String,
) : SyncCache<PlaybackRecord>(context, "archive-records", scope, gateway.logger) {

    /** What is cached for the day that starts at [dayStart]. */
    fun get(dayStart: Long): CacheResult<PlaybackRecord> = getEntriesForDate(dayStart)

    /** Replaces the day that starts at [dayStart] with [records] (an empty list is remembered too). */
    fun put(records: List<PlaybackRecord>, dayStart: Long) = updateEntries(records, dayStart)

    override fun readEntry(data: DataInputStream): PlaybackRecord {
        val start = data.readLong()
        val duration = data.readLong()
        val type = data.readInt()
        val allowed = data.readBoolean()
        return gateway.create(Date(start), duration, type, allowed)
    }

    override fun writeEntry(entry: SyncCache<PlaybackRecord>.CacheEntry, data: DataOutputStream) {
        val record = entry.value
        data.writeLong(record.date.time)
        data.writeLong(record.duration)
        data.writeInt(record.type)
        data.writeBoolean(record.hasRecording() == true)
    }

    override fun toDateKey(timestamp: Long): Long = DateFormats.startOfDay(timestamp)

    override fun getTimestampOf(item: PlaybackRecord): Long = item.date.time
}
