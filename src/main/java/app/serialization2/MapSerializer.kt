/*
 * Sealed base for map serializers that treats a map as a collection of entries and keeps the key
 * and value serializers.
 */
package app.serialization2

import kotlinx.serialization.KSerializer

sealed class MapSerializer<Key, Value, Collection, Builder : Map<Key, Value>>(
    private val keySerializer: KSerializer<Key>,
    private val valueSerializer: KSerializer<Value>
) : CollectionSerializer<Map.Entry<Key, Value>, Collection, Builder>()
