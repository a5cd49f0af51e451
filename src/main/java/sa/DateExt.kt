package sa

import dates.DateFormats

/** The start (00:00 local time) of the day this moment (epoch millis) falls on. */
fun Long.startOfDate(): Long = DateFormats.startOfDay(this)

/** Both moments (epoch millis) fall on the same local day. */
fun Long.isSameDayAs(other: Long): Boolean = DateFormats.isSameDay(this, other)
