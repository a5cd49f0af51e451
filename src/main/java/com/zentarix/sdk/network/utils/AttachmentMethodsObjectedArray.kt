/*
 * Wraps a copy of the given AttachmentMethod list in a mutable ArrayList; later changes to the
 * source list are not seen, and every override delegates to the parent.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.AttachmentMethod

class AttachmentMethodsObjectedArray(list: List<AttachmentMethod>) : ArrayList<AttachmentMethod>(list) {

    override fun contains(other: AttachmentMethod): Boolean =
        super.contains(other)

    override fun indexOf(other: AttachmentMethod): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: AttachmentMethod): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): AttachmentMethod =
        super.removeAt(index)

    /**
     * Drops only the first equal element and leaves later duplicates in place.
     */
    override fun remove(element: AttachmentMethod): Boolean =
        super.remove(element)
}
