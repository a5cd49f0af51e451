/*
 * Declares a suspending per-camera query over a start and end Long, returning a Long-to-Boolean
 * map.
 */
package app.archive

interface ArchiveCalendarSource {
    suspend fun getArchiveCalendar(cameraId: String, startDate: Long, endDate: Long): Map<Long, Boolean>
}
