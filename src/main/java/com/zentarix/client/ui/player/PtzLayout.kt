/*
 * Inflates the pan-tilt-zoom overlay, shows only the controls a camera supports, and wires each
 * control to a PtzController call. Each applyFeatures call hides every child of the wrapper,
 * reveals buttons per feature, and creates the gesture detector that onTouchEvent feeds, so flings
 * are reported only after it runs. The progress indicator records when it was shown, so
 * scheduleHideProgress can keep it up for at least three seconds. resizeWrapper sizes the control
 * area and offsets it from the top.
 */
package com.zentarix.client.ui.player

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import com.zentarix.client.R
import com.zentarix.sdk.network.data.v4.camera.PtzFeature
import player.PtzController

class PtzLayout : FrameLayout {

    companion object {
        /**
         * Visibility given to every wrapper child before features are applied; GONE also frees the
         * layout space those children took.
         */
        const val HIDDEN_VISIBILITY = View.GONE
    }

    private var gestureDetector: GestureDetectorCompat? = null
    /**
     * Time in milliseconds of the last showProgress call; 0 after hideProgress.
     */
    private var lastShowTime = 0L

    private val progressBar: View
    private val zoomWrapper: View
    private val zoomInButton: View
    private val zoomOutButton: View
    private val homeButton: View
    private val arrowDownButton: View
    private val arrowUpButton: View
    private val arrowRightButton: View
    private val arrowLeftButton: View
    private val wrapper: ViewGroup

    /**
     * Both constructors inflate into this frame and look up the same views, so a change to the
     * layout ids must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ptz_layout, this)
        progressBar = findViewById(R.id.progressBar)
        zoomWrapper = findViewById(R.id.ptz_zoom_wrapper)
        zoomInButton = findViewById(R.id.ptz_zoom_in)
        zoomOutButton = findViewById(R.id.ptz_zoom_out)
        homeButton = findViewById(R.id.ptz_home)
        arrowDownButton = findViewById(R.id.ptz_arrow_down)
        arrowUpButton = findViewById(R.id.ptz_arrow_up)
        arrowRightButton = findViewById(R.id.ptz_arrow_right)
        arrowLeftButton = findViewById(R.id.ptz_arrow_left)
        wrapper = findViewById(R.id.ptz_wrapper)
        // Clickable, so the frame keeps receiving the rest of a touch gesture, which onTouchEvent
        // passes on to the fling detector.
        isClickable = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
        super(context, attrs, defStyle) {

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ptz_layout, this)
        progressBar = findViewById(R.id.progressBar)
        zoomWrapper = findViewById(R.id.ptz_zoom_wrapper)
        zoomInButton = findViewById(R.id.ptz_zoom_in)
        zoomOutButton = findViewById(R.id.ptz_zoom_out)
        homeButton = findViewById(R.id.ptz_home)
        arrowDownButton = findViewById(R.id.ptz_arrow_down)
        arrowUpButton = findViewById(R.id.ptz_arrow_up)
        arrowRightButton = findViewById(R.id.ptz_arrow_right)
        arrowLeftButton = findViewById(R.id.ptz_arrow_left)
        wrapper = findViewById(R.id.ptz_wrapper)
        isClickable = true
    }

    fun getLayout(): View = wrapper

    fun showProgress() {
        lastShowTime = System.currentTimeMillis()
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        lastShowTime = 0
        progressBar.visibility = View.GONE
    }

    /**
     * Keeps the indicator visible for at least 3000 ms after it was shown. If it was shown 1200 ms
     * ago, the hide is posted 1800 ms later. If hideProgress already reset the time to 0, diff is
     * huge and it hides at once.
     */
    fun scheduleHideProgress() {
        val now = System.currentTimeMillis()
        val diff = now - lastShowTime
        val spec = 3000

        if (diff < spec) {
            postDelayed({ hideProgress() }, (spec - diff))
            return
        }

        hideProgress()
    }

    fun applyFeatures(
        features: Collection<PtzFeature>?,
        helper: PtzController,
        flingListener: () -> Unit,
    ) {
        // Hides every wrapper child first, so features dropped since the last call disappear. A
        // null feature set returns here, leaving all controls hidden and setting no gesture
        // detector.
        for (i in 0 until wrapper.childCount) {
            wrapper.getChildAt(i).visibility = HIDDEN_VISIBILITY
        }
        if (features == null) { return }

        if (features.contains(PtzFeature.HOME)) {
            with(homeButton) {
                visibility = View.VISIBLE
                setOnClickListener { helper.moveHome() }
            }
        }

        // Only the zoom wrapper's visibility changes; the zoom buttons' own visibility stays as
        // the layout sets it.
        if (features.contains(PtzFeature.RELATIVE_ZOOM)) {
            zoomWrapper.visibility = View.VISIBLE

            with(zoomOutButton) {
                setOnClickListener { helper.zoomOut() }
            }

            with(zoomInButton) {
                setOnClickListener { helper.zoomIn() }
            }
        }

        if (features.contains(PtzFeature.PAN)) {
            with(arrowLeftButton) {
                visibility = View.VISIBLE
                setOnClickListener { helper.moveLeft() }
            }

            with(arrowRightButton) {
                visibility = View.VISIBLE
                setOnClickListener { helper.moveRight() }
            }
        }

        if (features.contains(PtzFeature.TILT)) {
            with(arrowDownButton) {
                visibility = View.VISIBLE
                setOnClickListener { helper.moveDown() }
            }

            with(arrowUpButton) {
                visibility = View.VISIBLE
                setOnClickListener { helper.moveUp() }
            }
        }

        // A new detector on each call, so flings go to the latest listener.
        gestureDetector = GestureDetectorCompat(context, FlingGestureListener(flingListener))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees each event first. Its result is ignored, so normal frame handling
        // still decides the return value.
        gestureDetector?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * A width or height of zero or less makes the wrapper fill the parent, and top becomes top
     * padding that pushes the controls down. With no layout params yet, nothing changes.
     */
    fun resizeWrapper(width: Int, height: Int, top: Int) {
        val params = wrapper.layoutParams ?: return

        if (width > 0 && height > 0) {
            params.width = width
            params.height = height
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        wrapper.layoutParams = params
        wrapper.setPadding(0, top, 0, 0)
    }

    private class FlingGestureListener(private val flingCallback: (() -> Unit)?) :
        GestureDetector.SimpleOnGestureListener() {
        override fun onDown(event: MotionEvent): Boolean {
            // fling doesn't work without this
            return true
        }

        override fun onFling(
            event1: MotionEvent?,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float,
        ): Boolean {
            // A fling in any direction fires the callback; the velocities are ignored.
            flingCallback?.invoke()
            return true
        }
    }
}
