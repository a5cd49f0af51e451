/*
 * Exposes a lazily produced sequence of values; it is covariant in T.
 */
package app.values

interface ValueSource<out T> {
    val values: Sequence<T>
}
