/*
 * Reads and writes a camera's weekly recording schedule, where each Weekday maps to a list of
 * ScheduleEntry, and exposes the resulting RecordingScheduleState once or as a Flow.
 */
package app.archive

import kotlinx.coroutines.flow.Flow
import com.zentarix.client.common.model.ScheduleEntry
import com.zentarix.client.common.model.RecordingScheduleState as ScheduleState
import schedule.Weekday

interface CameraRecordingSchedule {

    suspend fun setCameraRecordingSchedule(cameraId: String, schedule: Map<Weekday, List<ScheduleEntry>>)

    /**
     * Overload that applies one entry list to several weekdays instead of taking a full per-day
     * map.
     */
    suspend fun setCameraRecordingSchedule(
        cameraId: String,
        weekDays: List<Weekday>,
        newSchedule: List<ScheduleEntry>
    )

    suspend fun addToCameraRecordingSchedule(
        cameraId: String,
        weekDay: Weekday,
        newScheduleEntity: ScheduleEntry
    )

    suspend fun getCameraRecordingScheduleState(cameraId: String): ScheduleState

    fun getCameraArchiveModeAsStateFlow(cameraId: String): Flow<ScheduleState>

    /**
     * Copies the entries of the from weekday onto each weekday in the to list.
     */
    suspend fun copySchedule(cameraId: String, from: Weekday, to: List<Weekday>)
}
