package app.ui.common

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.view.View

internal class ViewFlasherListener(
        private val view: View,
        private val background: Drawable?) : Animator.AnimatorListener {
    /**
     * ObjectAnimator also calls onAnimationEnd after a cancel, so a cancelled flash restores too.
     */
    override fun onAnimationEnd(animation: Animator) {
        // ObjectAnimator can not restore view state before animation
        // so that we need to restore background by self after blinking
        view.background = background
        synchronized(ViewFlasher.animatingViews) {
            // Removing the entry lets the view flash again.
            ViewFlasher.animatingViews.remove(view)
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no op
    }

    override fun onAnimationCancel(animation: Animator) {
        // no op
    }

    override fun onAnimationStart(animation: Animator) {
        // no op
    }
}
