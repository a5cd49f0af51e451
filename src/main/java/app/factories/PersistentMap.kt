/*
 * Read-only map that produces a mutable builder whose build() returns a PersistentMap.
 */
package app.factories

/**
 * Сохраняемая [Map] с построителем [PersistentMapBuilder]
 */
interface PersistentMap<K, V> : Map<K, V> {

    fun builder(): PersistentMapBuilder<K, V>

    interface PersistentMapBuilder<K, V> : MutableMap<K, V> {

        fun build(): PersistentMap<K, V>
    }
}
