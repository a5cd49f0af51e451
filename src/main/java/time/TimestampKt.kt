package time

/** Seconds since the epoch (as push notifications carry them) to millis. */
fun Int.toTimestamp(): Long = this * 1000L
