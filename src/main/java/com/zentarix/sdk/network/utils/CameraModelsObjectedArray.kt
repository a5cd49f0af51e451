/*
 * Keeps its own copy of the CameraModel list passed in; the overridden members add no logic and
 * return whatever ArrayList returns.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.data.v4.CameraModel

class CameraModelsObjectedArray(list: List<CameraModel>) : ArrayList<CameraModel>(list) {

    /**
     * Compares by the elements' equals, so an equal but distinct object counts as contained.
     */
    override fun contains(other: CameraModel): Boolean =
        super.contains(other)

    override fun indexOf(other: CameraModel): Int =
        super.indexOf(other)

    override fun lastIndexOf(other: CameraModel): Int =
        super.lastIndexOf(other)

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): CameraModel =
        super.removeAt(index)

    override fun remove(element: CameraModel): Boolean =
        super.remove(element)
}
