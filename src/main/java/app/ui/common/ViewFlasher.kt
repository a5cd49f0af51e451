/*
 * Flashes a view's background color, one animation per view at a time: a synchronized WeakHashMap
 * marks views being animated so repeat calls return early, and ViewFlasherListener restores the
 * old background and clears the mark when the animation ends.
 */
package app.ui.common

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import java.util.WeakHashMap

/**
 * This class implements views blinking.
 */
internal object ViewFlasher {

    /**
     * Animate view background by setting integer value to background color.
     *
     * @param color View blink color.
     * @param otherColor Non blink color.
     */
    @SuppressLint("WrongConstant")
    fun flash(view: View, color: Int, otherColor: Int) {
        val alreadyAnimating = synchronized(ViewFlasher.animatingViews) {
            val animating = ViewFlasher.animatingViews[view] == true
            if (!animating) {
                ViewFlasher.animatingViews[view] = true
            }
            animating
        }

        if (alreadyAnimating)
            return

        val oldBackground = view.background

        // Each run goes color, otherColor, color; with repeatCount 2 it plays three runs of 400
        // ms, about 1200 ms in all.
        val animator = ObjectAnimator.ofInt(view, "backgroundColor", color, otherColor, color)

        animator.duration = 400
        animator.setEvaluator(ArgbEvaluator())

        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = 2

        animator.addListener(ViewFlasherListener(view, oldBackground))

        animator.start()
    }


    internal val animatingViews = WeakHashMap<View, Boolean>()
}
