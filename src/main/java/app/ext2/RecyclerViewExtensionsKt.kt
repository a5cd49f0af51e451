package app.ext2

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.resetScroll() {
    // Jump close to the top first so the smooth scroll stays short.
    val offset = computeVerticalScrollOffset()
    // Example: with height 800 and offset 5000, scroll by -3400 so only 1600 px remain for the
    // smooth scroll.
    val target = height * 2
    if (offset > target) {
        scrollBy(0, target - offset)
    }
    // Let nested scrolling parents expand before scrolling to the first item.
    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
    dispatchNestedPreScroll(0, -height, null, null, ViewCompat.TYPE_NON_TOUCH)
    smoothScrollToPosition(0)
}
