package dates

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Day bounds in the device's time zone, conversions between UTC and local times of day, and the
 * date and time formats of the screens (device locale).
 */
object DateFormats {
    /** How far back the archive export range can start. */
    private const val SELECTABLE_DAYS = 365L

    private fun calendarAt(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }

    @JvmStatic
    fun nowMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun startOfDay(millis: Long): Long = calendarAt(millis).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** The last millisecond of the day of millis. */
    @JvmStatic
    fun endOfDay(millis: Long): Long = calendarAt(startOfDay(millis)).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis - 1

    @JvmStatic
    fun startOfMonth(millis: Long): Long = calendarAt(startOfDay(millis)).apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean = startOfDay(first) == startOfDay(second)

    @JvmStatic
    fun sameDay(first: Long, second: Long): Boolean = isSameDay(first, second)

    @JvmStatic
    fun getTodayStartMark(): Long = startOfDay(nowMillis())

    @JvmStatic
    fun getDayEndMark(millis: Long): Long = endOfDay(millis)

    @JvmStatic
    fun minSelectableMillis(today: Long): Long = startOfDay(today - TimeUnit.DAYS.toMillis(SELECTABLE_DAYS))

    /** A UTC time to the same wall-clock time in timeZone, as millis. */
    @JvmStatic
    fun toLocalTime(utc: Long, timeZone: TimeZone): Long = utc + timeZone.getOffset(utc)

    @JvmStatic
    fun toLocalMillis(utc: Long, timeZone: TimeZone): Long = toLocalTime(utc, timeZone)

    /** A wall-clock time in timeZone to UTC millis. */
    @JvmStatic
    fun toUtcTime(local: Long, timeZone: TimeZone): Long = local - timeZone.getOffset(local)

    @JvmStatic
    fun toTimestamp(local: Long, timeZone: TimeZone): Long = toUtcTime(local, timeZone)

    @JvmStatic
    fun dateFormat(): DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    @JvmStatic
    fun getDateFormat(): DateFormat = dateFormat()

    @JvmStatic
    fun dayFormat(): DateFormat = SimpleDateFormat("EEE, d MMM", Locale.getDefault())

    @JvmStatic
    fun hourFormat(): DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    @JvmStatic
    fun timeFormat(): DateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    @JvmStatic
    fun getTimeFormat(): DateFormat = timeFormat()

    @JvmStatic
    fun formatTime(date: Date): String = hourFormat().format(date)
}
