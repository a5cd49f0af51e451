/*
 * Stores a copy of the given Camera list; each override just passes the call to ArrayList.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.camera.Camera

class CamerasObjectedArray(list: List<Camera>) : ArrayList<Camera>(list) {

    override fun contains(other: Camera): Boolean =
        super.contains(other)

    /**
     * Gives the first matching position, or -1 if no camera is equal.
     */
    override fun indexOf(other: Camera): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: Camera): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): Camera =
        super.removeAt(index)

    override fun remove(element: Camera): Boolean =
        super.remove(element)
}
