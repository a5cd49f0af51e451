/*
 * Lays children out linearly and forces each one's width, so that the item count given by a
 * callback, with spacing, fills the width between the paddings.
 */
package com.zentarix.client.ui.player

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.floor

/**
 * [LinearButtonBarLayoutManager] modifies a view width according to its parent width through
 * callback [ItemSizeCallback].
 */

class LinearButtonBarLayoutManager(
    context: Context,
    private val itemSpacing: Int,
    private val itemSizeParamsCallback: ItemSizeCallback,
) : LinearLayoutManager(context) {

    interface ItemSizeCallback {
        fun calculateItemSize(itemCount: Int): Float
    }

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        val itemCount = itemCount
        val itemWidth = itemSizeParamsCallback.calculateItemSize(itemCount)

        // The callback value divides the width. At width 1000, no padding, spacing 8 and a value
        // of 4.5, (1000 - 8*2*4) / 4.5 gives 208 px.
        lp.width =
            ((width - paddingLeft - paddingRight - itemSpacing * 2 * floor(itemWidth)) / itemWidth)
                .toInt()
        return true
    }
}
