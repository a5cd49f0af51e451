/*
 * Snaps a horizontal RecyclerView so that a chosen item's decorated start lines up with the list's
 * padded start edge. findSnapView picks that item, starting from the first visible position, and
 * calculateDistanceToFinalSnap measures how far the list must scroll to reach it. Flings pick no
 * target of their own. A single horizontal OrientationHelper is created on first use and reused by
 * later calls.
 */
package player

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Возвращает смещение элемента [RecyclerView] до целевой позиции
 *
 */
internal class CenterSnapHelper : SnapHelper() {

    private var orientationHelper: OrientationHelper? = null

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
        orientationHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
            .also { orientationHelper = it }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager, targetView: View
    ): IntArray = IntArray(2).also {
        // Only the x offset is set, and y stays 0. A start 40 px past the padding edge gives a
        // scroll of 40.
        it[0] = getOrientationHelper(layoutManager).run {
            getDecoratedStart(targetView) - startAfterPadding
        }
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return null
        val firstVisibleChildPosition = linearLayoutManager.findFirstVisibleItemPosition()
        val visibleChildCount = linearLayoutManager.childCount
        val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()

        // No snap happens once the last item is visible, nor when there is no linear layout
        // manager or no visible child.
        if (firstVisibleChildPosition == RecyclerView.NO_POSITION || visibleChildCount == 0 || lastItemPosition == linearLayoutManager.itemCount - 1) {
            return null
        }

        var targetView = layoutManager.findViewByPosition(firstVisibleChildPosition)

        getOrientationHelper(linearLayoutManager).run {
            // The previous item becomes the target in two cases: the first visible item is at
            // least half its width past the padding edge, or it starts at or before that edge. The
            // result can be null when that item has no laid-out view.
            if (getDecoratedStart(targetView!!) - startAfterPadding >= getDecoratedMeasurement(
                    targetView
                ) / 2 ||
                getDecoratedStart(targetView) <= startAfterPadding
            ) {
                targetView = layoutManager.findViewByPosition(firstVisibleChildPosition - 1)
            }
        }
        return targetView
    }

    /**
     * A fling picks no position of its own: the list settles where the fling ends and
     * findSnapView then aligns it.
     */
    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int
    ): Int = RecyclerView.NO_POSITION
}
