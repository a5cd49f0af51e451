/*
 * Lets callers turn dragging of the app bar on or off by installing a drag callback on its
 * CoordinatorLayout behavior. It does this right away when the view is laid out with no layout
 * pending, or else after the next layout pass, when the behavior is expected to be attached. If
 * the layout params are not CoordinatorLayout params, or the behavior is not an
 * AppBarLayout.Behavior, nothing is installed.
 */
@file:JvmName("AppBarLayoutExtensionsKt")

package app.ext2

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

fun AppBarLayout.applyDragCallback(enabled: Boolean) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        (layoutParams as? CoordinatorLayout.LayoutParams)?.let { it.behavior as? AppBarLayout.Behavior }
            ?.setDragCallback(CanDragCallback(enabled))
    } else {
        // Defer until the view has been laid out.
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // The listener removes itself first, so the callback is installed on the first
                // layout change only.
                v.removeOnLayoutChangeListener(this)
                (layoutParams as? CoordinatorLayout.LayoutParams)?.let { it.behavior as? AppBarLayout.Behavior }
                    ?.setDragCallback(CanDragCallback(enabled))
            }
        })
    }
}

private class CanDragCallback(
    private val enabled: Boolean,
) : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean = enabled
}
