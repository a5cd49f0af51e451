package com.zentarix.client.common.model

import schedule.RecordingType
import schedule.Weekday

/** One interval of a day's recording schedule: from and to (inclusive) as millis of the day, and its mode. */
data class ScheduleEntry(
    val fromMillis: Long,
    val toMillisInclusive: Long,
    val mode: RecordingType,
)

/** The weekday under the name the schedule screens use. */
typealias WeekDay = Weekday
