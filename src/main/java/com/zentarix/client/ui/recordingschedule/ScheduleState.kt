/*
 * Models the schedule's states: idle, loading, saving or failed with no data, or available with
 * the selectable modes and each weekday's cuts.
 */
package com.zentarix.client.ui.recordingschedule

import schedule.RecordingType
import schedule.Weekday

sealed class ScheduleState {

    object ScheduleIdle : ScheduleState()

    object ScheduleLoading : ScheduleState()

    object ScheduleSaving : ScheduleState()

    object ScheduleError : ScheduleState()

    data class ScheduleAvailable(
        val availableModes: List<RecordingType>,
        val schedule: Map<Weekday, List<ScheduleCut>>
    ) : ScheduleState()
}
