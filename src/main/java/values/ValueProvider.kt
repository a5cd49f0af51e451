package values

/** Gives a location the logger writes to (the log folder). */
interface ValueProvider<T> {
    fun getLogFolder(): T
}
