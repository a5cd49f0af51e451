package app.mapper

import coil.request.Options

/**
 * A creator that maps [T] to [V] on demand.
 */
interface Mapper<in T: Any, out V> {
    /**
     * Implementations with a nullable V return null when data doesn't apply.
     */
    fun map(data: T, options: Options): V
}
