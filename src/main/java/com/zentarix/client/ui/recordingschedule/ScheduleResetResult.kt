/*
 * Reports a schedule reset as either still pending or finished for the listed weekdays.
 */
package com.zentarix.client.ui.recordingschedule

import schedule.Weekday

sealed class ScheduleResetResult {

    object ScheduleResetPending : ScheduleResetResult()

    data class ScheduleResetSucceed(val days: List<Weekday>) : ScheduleResetResult()
}
