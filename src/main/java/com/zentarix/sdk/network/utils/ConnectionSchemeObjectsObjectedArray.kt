/*
 * Holds a mutable copy of the given ConnectionSchemeObject list; every override forwards to
 * ArrayList, so element matching relies on the type's equals and the copy ignores later edits to
 * the source list.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.ConnectionSchemeObject

class ConnectionSchemeObjectsObjectedArray(list: List<ConnectionSchemeObject>) : ArrayList<ConnectionSchemeObject>(list) {

    override fun contains(other: ConnectionSchemeObject): Boolean =
        super.contains(other)

    override fun indexOf(other: ConnectionSchemeObject): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: ConnectionSchemeObject): Int =
        super.lastIndexOf(other)

    /**
     * Counts stored elements, duplicates included.
     */
    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): ConnectionSchemeObject =
        super.removeAt(index)

    override fun remove(element: ConnectionSchemeObject): Boolean =
        super.remove(element)
}
