/*
 * Suspending per-camera archive calendar lookup between two Long bounds, returning Long-to-Int
 * entries.
 */
package app.api

interface ArchiveCalendarSource {
    suspend fun getArchiveCalendar(
        cameraId: String,
        startDate: Long,
        endDate: Long,
    ): Map<Long, Int>
}
