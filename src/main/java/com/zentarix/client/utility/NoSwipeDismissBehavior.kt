/*
 * Snackbar behaviour that refuses swipe dismissal. The object itself is such a behaviour, and its
 * two properties hand out separate instances with the same rule.
 */
package com.zentarix.client.utility

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

/** Snackbar behaviour that the user cannot swipe away (progress and download bars). */
object NoSwipeDismissBehavior : BaseTransientBottomBar.Behavior() {
    override fun canSwipeDismissView(child: View): Boolean = false

    /**
     * Each read builds a new behaviour object, so two bars never share one instance, and the same
     * goes for DEFAULT.
     */
    val behavior: BaseTransientBottomBar.Behavior get() = newBehavior()

    val DEFAULT: BaseTransientBottomBar.Behavior get() = newBehavior()

    private fun newBehavior(): BaseTransientBottomBar.Behavior =
        object : BaseTransientBottomBar.Behavior() {
            override fun canSwipeDismissView(child: View): Boolean = false
        }
}
