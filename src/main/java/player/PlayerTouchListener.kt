package player

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import logging.Logger
import kotlin.math.roundToInt

/**
 * Touch handling of the video: a tap is reported to [listener]; pinching zooms into the video and
 * dragging moves the zoomed part. The zoom is applied as a crop of the video frame, worked out
 * from the video size [video] reports, and handed to [listener] as pixels to cut from each side.
 *
 * The scale is the zoom above 1x (0 shows the whole frame, [MAX_SCALE] shows a quarter of it in
 * each direction); the offset is where the visible part sits, -1..1 on each axis (0 centred).
 */
class PlayerTouchListener(
    view: View,
    private val listener: PlayerStateListener,
    private val video: PlayerStateListener,
    private val logger: Logger,
) : View.OnTouchListener {

    private var scale = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var moving = false

    private val viewWidth: () -> Int = { view.width }
    private val viewHeight: () -> Int = { view.height }

    private val gestures = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.onVideoClick()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale <= 0f) return false
            moving = true
            val width = viewWidth().coerceAtLeast(1)
            val height = viewHeight().coerceAtLeast(1)
            // A drag across the whole view moves the visible part across its whole range.
            setOffset(offsetX + 2f * distanceX / width, offsetY + 2f * distanceY / height)
            return true
        }
    })

    private val scaleGestures = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setScale((1f + scale) * detector.scaleFactor - 1f)
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleGestures.onTouchEvent(event)
        val handled = gestures.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            stopMove()
        }
        return handled || scaleGestures.isInProgress
    }

    fun setScale(value: Float) {
        scale = value.coerceIn(0f, MAX_SCALE)
        if (scale == 0f) {
            offsetX = 0f
            offsetY = 0f
        }
        applyCrop()
    }

    fun setOffset(x: Float, y: Float) {
        offsetX = x.coerceIn(-1f, 1f)
        offsetY = y.coerceIn(-1f, 1f)
        applyCrop()
    }

    /** Ends a drag of the zoomed picture. */
    fun stopMove() {
        if (moving) {
            moving = false
            logger.debug("zoom moved to $offsetX, $offsetY at scale $scale")
        }
    }

    private fun applyCrop() {
        if (!video.isVideoReady()) return
        val width = video.getVideoWidth()
        val height = video.getVideoHeight() - video.getVideoBottomPadding()
        if (width <= 0 || height <= 0) return
        val zoom = 1f + scale
        // The visible part is 1/zoom of the frame; the rest is split by the offset.
        val cutX = width - width / zoom
        val cutY = height - height / zoom
        val left = (cutX * (1f + offsetX) / 2f).roundToInt()
        val top = (cutY * (1f + offsetY) / 2f).roundToInt()
        val right = cutX.roundToInt() - left
        val bottom = cutY.roundToInt() - top + video.getVideoBottomPadding()
        if (scale == 0f) {
            listener.onCropChanged(0, 0, 0, 0)
        } else {
            listener.onCropChanged(left, top, right, bottom)
        }
    }

    companion object {
        const val MAX_SCALE = 3f
    }
}
