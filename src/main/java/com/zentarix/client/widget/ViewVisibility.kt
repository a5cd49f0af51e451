package com.zentarix.client.widget

import android.view.View

/**
 * Sets a view's visibility, fading it in or out when [animated]. [cancelRunning] stops a fade
 * still running on the view first; [endAction] runs once the view has its new visibility.
 */
fun setViewVisibility(view: View?, visibility: Int, cancelRunning: Boolean, animated: Boolean, endAction: Runnable?) {
    view ?: return
    if (cancelRunning) view.animate().cancel()
    if (!animated || view.visibility == visibility) {
        view.alpha = 1f
        view.visibility = visibility
        endAction?.run()
    } else if (visibility == View.VISIBLE) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).withEndAction { endAction?.run() }
    } else {
        view.animate().alpha(0f).withEndAction {
            view.visibility = visibility
            view.alpha = 1f
            endAction?.run()
        }
    }
}
