/*
 * Keeps a mutable copy of the given Server list; each override forwards unchanged to ArrayList.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.camera.Server

class ServerObjectedArray(list: List<Server>) : ArrayList<Server>(list) {

    override fun contains(other: Server): Boolean =
        super.contains(other)

    override fun indexOf(other: Server): Int =
        super.indexOf(other)

    /**
     * Searches from the end, so with duplicates it reports the last index; -1 means absent.
     */
    override fun lastIndexOf(other: Server): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): Server =
        super.removeAt(index)

    override fun remove(element: Server): Boolean =
        super.remove(element)
}
