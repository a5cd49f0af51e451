/*
 * Turns horizontal drags into TimelineActionHandler.scrollBy calls, measuring each step from the
 * last seen x position rather than from the distance the detector reports. onDown stores the start
 * x, sets scrolling and notifies the handler, then each onScroll sends the x change since the
 * previous event and moves lastX forward.
 */
package com.zentarix.sdk.ui.timeline

import android.view.GestureDetector
import android.view.MotionEvent

class TimelineGestureListener(
    private val actionHandler: TimelineActionHandler
) : GestureDetector.OnGestureListener {

    private var scrolling: Boolean = false
    private var lastX: Float = 0.0f

    override fun onDown(e: MotionEvent): Boolean {
        this.lastX = e.x
        this.scrolling = true
        actionHandler.onTouchDown()
        return false
    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean = false

    override fun onLongPress(e: MotionEvent) = Unit
    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (scrolling) {
            // A positive delta means the finger moved right; lastX 100 and e2.x 130 send 30.
            val delta = e2.x - lastX
            lastX = e2.x
            actionHandler.scrollBy(delta)
        }

        return false
    }

    override fun onShowPress(e: MotionEvent) = Unit

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

}
