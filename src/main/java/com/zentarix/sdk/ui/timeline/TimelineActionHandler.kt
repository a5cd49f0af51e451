/*
 * Sink for timeline touch input; the listeners here call onTouchDown, scrollBy, zoomBy and
 * onZoomStart.
 */
package com.zentarix.sdk.ui.timeline

interface TimelineActionHandler {
    fun onTouchDown()
    fun onTouchUp()
    fun isZooming(): Boolean
    fun scrollBy(distance: Float)
    fun selectRecordAt(x: Float)
    fun zoomBy(focus: Float, delta: Float, byGesture: Boolean)
    fun onZoomStart()
}
