package extensions

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The last value a replaying flow holds, or null before its first emission. */
fun <T> SharedFlow<T>.requireValue(): T? = replayCache.lastOrNull()

fun <T> StateFlow<T>.valueOrNull(): T? = value

/** The value a replaying flow holds now, or null before its first emission. */
fun <T> SharedFlow<T>.currentValue(): T? = replayCache.lastOrNull()

/** The last value a replaying flow holds, or null before its first emission. */
fun <T> SharedFlow<T>.valueOrNull(): T? = replayCache.lastOrNull()
