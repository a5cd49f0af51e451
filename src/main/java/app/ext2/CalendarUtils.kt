/*
 * Checks whether two epoch-millisecond timestamps fall on the same calendar day in the default
 * time zone. For example, 23:59 and 00:01 the next morning are different days.
 */
package app.ext2

import java.util.Calendar

internal object CalendarUtils {
    fun isSameDay(
        first: Long,
        second: Long,
    ): Boolean {
        val firstCalendar = Calendar.getInstance()
        firstCalendar.timeInMillis = first
        val secondCalendar = Calendar.getInstance()
        secondCalendar.timeInMillis = second
        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR) &&
            firstCalendar.get(Calendar.MONTH) == secondCalendar.get(Calendar.MONTH) &&
            firstCalendar.get(Calendar.DAY_OF_MONTH) == secondCalendar.get(Calendar.DAY_OF_MONTH)
    }
}
