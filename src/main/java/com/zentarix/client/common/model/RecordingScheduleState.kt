package com.zentarix.client.common.model

import schedule.RecordingType
import schedule.Weekday

/** A camera's recording schedule as the schedule screens get it. */
sealed class RecordingScheduleState {
    /** The camera has no schedule the user may see or change (archive off, not on schedule, no rights). */
    object Unavailable : RecordingScheduleState()

    /** The modes the camera's tariff allows and the intervals of each weekday. */
    data class RecordingScheduleEntity(
        val recordingTypes: List<RecordingType>,
        val schedule: Map<Weekday, List<ScheduleEntry>>,
    ) : RecordingScheduleState()
}
