package com.zentarix.sdk.network.data.v5

import java.util.Calendar
import java.util.TimeZone

/**
 * One month of a camera's archive calendar, as the calendar screen keeps it: the days of [month]
 * (0-based, as java.util.Calendar counts) of [year] that have records, in the time zone the
 * month was asked for (the device's when [timeZoneId] is null).
 */
class ArchiveCalendar(
    val year: Int,
    val month: Int,
    val timeZoneId: String?,
    days: Collection<Int>,
) {
    /** The archive_calendar reply for that month. */
    constructor(calendarMonth: ArchiveCalendarMonth, year: Int, month: Int, timeZoneId: String?) :
        this(year, month, timeZoneId, calendarMonth.days.orEmpty())

    /** The days of the month (1-31) with records, in ascending order. */
    val days: List<Int> = days.toSortedSet().toList()

    private val timeZone: TimeZone
        get() = timeZoneId?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()

    /** The first moment of the month in the calendar's time zone. */
    val monthStart: Long
        get() = Calendar.getInstance(timeZone).apply {
            clear()
            set(year, month, 1)
        }.timeInMillis

    /** Whether the day [date] falls on belongs to this month and has records. */
    fun hasRecordForDay(date: Long): Boolean {
        val calendar = Calendar.getInstance(timeZone).apply { timeInMillis = date }
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month &&
            calendar.get(Calendar.DAY_OF_MONTH) in days
    }
}
