package app.mapper

import c3.l_2

/**
 * A creator that maps [T] to [V] on demand.
 */
interface Mapper<in T: Any, out V> {
    /**
     * Implementations with a nullable V return null when data doesn't apply.
     */
    fun map(data: T, options: l_2): V
}
