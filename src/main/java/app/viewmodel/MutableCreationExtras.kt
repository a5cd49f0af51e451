/*
 * CreationExtras that can be written to, seeded from another instance's entries.
 */
package app.viewmodel

@Suppress("UNCHECKED_CAST")
class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras
) : CreationExtras() {

    init {
        // A shallow copy made once; later changes to initialExtras are not seen.
        extras.putAll(initialExtras.extras)
    }

    override fun <T> get(key: Key<T>): T? = extras[key] as? T

    fun <T> put(key: Key<T>, value: T) {
        extras[key] = value
    }
}
