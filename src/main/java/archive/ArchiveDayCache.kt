package archive

import android.content.Context
import com.zentarix.sdk.network.data.v5.ArchiveCalendar
import dates.DateFormats
import locator.ServiceLocator
import logging.Logger
import sync.cache.SyncCache
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * The archive calendar of one camera ([cameraId]) kept per month in an app-private file, so the
 * calendar screen can show a month it has seen without asking the cloud again.
 */
class ArchiveDayCache(context: Context, cameraId: String) :
    SyncCache<ArchiveCalendar>(context, "archive-calendar", cameraId, ServiceLocator.get(Logger::class.java)) {

    override fun readEntry(data: DataInputStream): ArchiveCalendar {
        val year = data.readInt()
        val month = data.readInt()
        val timeZoneId = data.readUTF().ifEmpty { null }
        val days = List(data.readInt()) { data.readInt() }
        return ArchiveCalendar(year, month, timeZoneId, days)
    }

    override fun writeEntry(entry: SyncCache<ArchiveCalendar>.CacheEntry, data: DataOutputStream) {
        val calendar = entry.value
        data.writeInt(calendar.year)
        data.writeInt(calendar.month)
        data.writeUTF(calendar.timeZoneId.orEmpty())
        data.writeInt(calendar.days.size)
        calendar.days.forEach { data.writeInt(it) }
    }

    /** Entries are filed by the month (device time zone) they fall in. */
    override fun toDateKey(timestamp: Long): Long = DateFormats.startOfMonth(timestamp)

    override fun getTimestampOf(item: ArchiveCalendar): Long = item.monthStart
}
