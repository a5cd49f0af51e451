/*
 * Gives every RecyclerView item the same fixed offsets on each side, whatever its position.
 */
package app.events

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val leftSpacing: Int = 0,
    private val topSpacing: Int = 0,
    private val rightSpacing: Int = 0,
    private val bottomSpacing: Int = 0,
) : RecyclerView.ItemDecoration() {

    /**
     * Horizontal spacing is mirrored to left and right, and vertical spacing to top and bottom;
     * for example (8, 4) gives 8, 4, 8, 4.
     */
    constructor(horizontalSpacing: Int = 0, verticalSpacing: Int = 0) :
            this(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // Neighbouring offsets add up, so the gap between two items is one item's right plus the
        // next item's left.
        outRect.set(leftSpacing, topSpacing, rightSpacing, bottomSpacing)
    }
}
