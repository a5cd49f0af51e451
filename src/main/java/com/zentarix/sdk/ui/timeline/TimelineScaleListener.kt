/*
 * Feeds pinch gestures to TimelineActionHandler.zoomBy as span differences between consecutive
 * scale events, all anchored at the focus x captured when the pinch begins.
 */
package com.zentarix.sdk.ui.timeline

import android.view.ScaleGestureDetector

class TimelineScaleListener(
    private val actionHandler: TimelineActionHandler
) : ScaleGestureDetector.OnScaleGestureListener {

    private var previousSpan: Float = 0.0f
    private var focusX: Float = 0.0f

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val span = detector.currentSpan
        val delta = span - previousSpan
        previousSpan = span
        actionHandler.zoomBy(focusX, delta, true)
        return false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        focusX = detector.focusX
        // Seeding previousSpan here makes the first delta relative to the pinch start; a span of
        // 200 at begin and 230 next gives 30.
        previousSpan = detector.currentSpan
        actionHandler.onZoomStart()
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) = Unit
}
