/*
 * Every touch goes to a GestureDetector before the usual dispatch, so views still receive it while
 * flings are classified. onFling takes the axis with the longer travel, and only if both the
 * travel and the velocity along that axis reach the thresholds does it call exactly one swipe
 * callback.
 */
package com.zentarix.client.ui

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * A screen that turns flings anywhere on it into swipes in four directions. Touches still reach
 * the views as usual; a fling is reported after it ends, by its dominant direction.
 */
abstract class GestureActivity(contentLayoutId: Int = 0) : ToolbarActivity(contentLayoutId) {

    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown keeps the detector tracking the gesture, so it can report
            // the fling.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                val start = e1 ?: return false
                val dx = e2.x - start.x
                val dy = e2.y - start.y
                // For example, dx = -150, dy = 40 and velocityX = 300 is horizontal and passes
                // both limits, so it calls onSwipeLeft. A tie between |dx| and |dy| counts as
                // vertical.
                if (abs(dx) > abs(dy)) {
                    if (abs(dx) < SWIPE_MIN_DISTANCE || abs(velocityX) < SWIPE_MIN_VELOCITY) return false
                    if (dx < 0) onSwipeLeft() else onSwipeRight()
                } else {
                    if (abs(dy) < SWIPE_MIN_DISTANCE || abs(velocityY) < SWIPE_MIN_VELOCITY) return false
                    if (dy < 0) onSwipeUp() else onSwipeDown()
                }
                return true
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector's result is ignored, so swipe detection never consumes a touch.
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    abstract fun onSwipeLeft()

    abstract fun onSwipeRight()

    abstract fun onSwipeUp()

    abstract fun onSwipeDown()

    private companion object {
        // Distance is in pixels of MotionEvent coordinates, and velocity is in pixels per second.
        const val SWIPE_MIN_DISTANCE = 120
        const val SWIPE_MIN_VELOCITY = 200
    }
}
