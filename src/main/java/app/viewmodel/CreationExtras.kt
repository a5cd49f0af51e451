/*
 * Abstract typed key-value holder; the empty variant returns null for every key.
 */
package app.viewmodel

abstract class CreationExtras {
    /**
     * Internal, so MutableCreationExtras can copy another instance's entries.
     */
    internal val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: Key<T>): T?

    interface Key<T>

    object EmptyCreationExtras : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }
}
