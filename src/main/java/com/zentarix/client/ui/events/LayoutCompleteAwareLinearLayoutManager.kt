/*
 * Extends LinearLayoutManager to report the first and last visible positions once, after the first
 * real layout that has items.
 */
package com.zentarix.client.ui.events

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class LayoutCompleteAwareLinearLayoutManager(
    context: Context,
    orientation: Int, reverseLayout: Boolean,
    private val onLayoutFinished: (firstVisible: Int, lastVisible: Int) -> Unit
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Never reset, so the callback fires at most once for each instance.
     */
    private var layoutCompleteNotified = false

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // Pre-layout and empty passes are skipped: a layout with 0 items does nothing, and a later
        // one showing items 0 to 5 of 20 reports (0, 5).
        if (!layoutCompleteNotified && state != null && !state.isPreLayout && state.itemCount != 0) {
            layoutCompleteNotified = true
            onLayoutFinished(findFirstVisibleItemPosition(), findLastVisibleItemPosition())
        }
    }
}
