package sorting

/**
 * Orders names for lists: a missing name first, then case-insensitive.
 */
object StringComparator {
    fun compare(first: String?, second: String?): Int = when {
        first == null -> if (second == null) 0 else -1
        second == null -> 1
        else -> String.CASE_INSENSITIVE_ORDER.compare(first, second)
    }
}
