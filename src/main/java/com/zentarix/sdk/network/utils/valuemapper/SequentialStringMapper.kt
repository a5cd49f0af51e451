package com.zentarix.sdk.network.utils.valuemapper



/**
 * This implementation of StringMapper applies internal mappers
 * one after another. You can add or remove mappers via
 * accessing [withEntries] function:
 * ```
 *      // add mapper
 *      withEntries {
 *          it["my-unique-key"] = myValueMapper
 *      }
 *      // remove mapper
 *      withEntries {
 *          it.remove("my-unique-key")
 *      }
 * ```
 */
class SequentialStringMapper : StringMapper {

    /**
     * A HashMap, so mappers run in hash order rather than insertion order. Assigning an existing
     * key replaces that mapper.
     */
    private val mappers = hashMapOf<String, StringMapper>()

    /**
     * The lock is held for the whole pass, so the set of mappers cannot change partway through a
     * chain.
     */
    override fun map(src: String): String = withEntries { mappers ->
        var result = src
        // Each mapper receives the previous mapper's output.
        mappers.forEach { (_, mapper) -> result = mapper.map(result) }
        result
    }

    /**
     * The map is only guarded while block runs. A reference kept past the block is accessed
     * without the lock.
     */
    fun <R> withEntries(block: MutableMap<String, StringMapper>.(MutableMap<String, StringMapper>) -> R): R {
        synchronized(mappers) { return block(mappers, mappers) }
    }
}
