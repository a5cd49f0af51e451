/*
 * Copies the given Face list into a new ArrayList whose overridden members simply delegate to the
 * parent.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v5.facedetection.Face

class FacesObjectedArray(list: List<Face>) : ArrayList<Face>(list) {

    override fun contains(other: Face): Boolean =
        super.contains(other)

    override fun indexOf(other: Face): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: Face): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): Face =
        super.removeAt(index)

    /**
     * Returns true after removing the first equal face, false when none matches.
     */
    override fun remove(element: Face): Boolean =
        super.remove(element)
}
