/*
 * Copies the given CameraVendor list into a mutable list whose overrides all call straight through
 * to ArrayList.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.CameraVendor

class CameraVendorsObjectedArray(list: List<CameraVendor>) : ArrayList<CameraVendor>(list) {

    override fun contains(other: CameraVendor): Boolean =
        super.contains(other)

    override fun indexOf(other: CameraVendor): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: CameraVendor): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    /**
     * Returns the removed vendor and shifts later ones left; an index at or past size throws.
     */
    override fun removeAt(index: Int): CameraVendor =
        super.removeAt(index)

    override fun remove(element: CameraVendor): Boolean =
        super.remove(element)
}
