package com.zentarix.client.ui.events

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.zentarix.client.model.cache.userdata.UserDataCache
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.preview.EventPreviewParams
import statistics.BitmapStatistic
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * View for easy play sprite animation at ImageView
 *
 * As source used long bitmap where vertical placed frames
 */
class SpriteAnimationView : AppCompatImageView, KoinComponent {

    /**
     * A debug delay is used only when positive; zero, negative or no config falls back to the
     * default.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        /**delay from debug config when it is positive, else the default one*/
        frameDelayMs = get<UserDataCache>().getDebugEventsConfig()?.let { config ->
            if (config.animationDelay > 0) {
                config.animationDelay
            } else {
                EventPreviewParams.resolveDefault(context).animationDelay
            }
        } ?: EventPreviewParams.resolveDefault(context).animationDelay
    }

    constructor(context: Context, attrs: AttributeSet, defaultStyle: Int) : super(
        context,
        attrs,
        defaultStyle
    ) {
        /**delay from debug config when it is positive, else the default one*/
        frameDelayMs = get<UserDataCache>().getDebugEventsConfig()?.let { config ->
            if (config.animationDelay > 0) {
                config.animationDelay
            } else {
                EventPreviewParams.resolveDefault(context).animationDelay
            }
        } ?: EventPreviewParams.resolveDefault(context).animationDelay
    }

    /**Width of single animation frame*/
    private var frameWidth = 0

    /**Height of single animation frame*/
    private var frameHeight = 0

    /**Count of frames at animation*/
    private var frameCount = 0

    /**animation thread*/
    private var animationThread: Thread? = null

    /**animator*/
    private var frameAnimator: FrameAnimator? = null

    /**lock object, created by [getLocker]*/
    private var lock: Any? = null

    /**flag false until first onMeasure*/
    private var laidOut = false

    /**source image*/
    private var sourceBitmap: Bitmap? = null

    /**handler for main thread (frame update happened in background thread)*/
    private val mainHandler = Handler(Looper.getMainLooper())

    /**Statistic info by Bitmap creations*/
    private val bitmapStatistic by inject<BitmapStatistic>()

    /**delay between frame updates*/
    private var frameDelayMs: Int

    /**logger instance*/
    private val log by inject<Logger>()

    private fun getLocker() {
        if (lock == null) {
            lock = Object()
        }
    }

    private fun showBitmap(bitmap: Bitmap) {
        getLocker()
        synchronized(Unit) {
            super.setImageBitmap(bitmap)
        }
    }

    private fun startAnimation(bitmap: Bitmap, allFrameWidth: Int, allFrameHeight: Int) {
        getLocker()
        synchronized(Unit) {
            var fHeight = allFrameHeight
            if (fHeight <= 0) {
                fHeight = bitmap.height
            }
            // Frame count is the sheet height divided by the frame height, so leftover rows are
            // dropped: 1200 px with 300 px frames gives 4 frames. A non-positive frame height
            // falls back to the whole height, which gives 1 frame.
            val frames = bitmap.height / fHeight
            // A single frame is shown directly, without starting a thread.
            if (frames <= 1) {
                showBitmap(bitmap)
            } else {
                frameAnimator = FrameAnimator(bitmap, frames, allFrameWidth, fHeight)
                // Every animation thread joins the group shared by all instances of this view.
                animationThread =
                    Thread(
                        animationThreadGroup,
                        frameAnimator
                    )
                animationThread?.start()
            }
        }
    }

    /**
     * Set and start animation
     *
     * [sSpriteSheet] all animation in single bitmap sprite sheet
     *
     * [quantity] count of frames at sprite sheet
     */
    fun setSpriteSheet(sSpriteSheet: Bitmap?, quantity: Int) {
        getLocker()
        synchronized(Unit) {
            sourceBitmap = sSpriteSheet
            frameCount = quantity
            sSpriteSheet?.also { bitmap ->
                if (quantity > 0) {
                    log.d("New bitmap width = ${bitmap.width}, heigh = ${bitmap.height}")

                    frameWidth = bitmap.width
                    // Integer division: a 1000 px sheet with 3 frames gives 333 px frames, and the
                    // last row is never shown.
                    frameHeight = (bitmap.height / quantity)
                    log.d("New bitmap single frame width = $frameWidth, heigh = $frameHeight")

                    // Any running animation stops before the new sheet starts; the sheet and its
                    // frame count stored above stay.
                    if (animationThread != null) {
                        stopFrames("start")
                    }

                    // A sheet shorter than the frame count gives a 0 px frame height. It returns
                    // here before anything starts.
                    if (frameWidth == 0 || frameHeight == 0) {
                        return
                    }

                    if (!laidOut) {//view not measured yet
                        viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // Removed first so the listener fires at most once per call.
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                // Identity check: a sheet replaced or cleared before layout is not
                                // started.
                                if (sSpriteSheet == this@SpriteAnimationView.sourceBitmap) {//value not changed
                                    if (this@SpriteAnimationView.animationThread == null) {
                                        startAnimation(
                                            sSpriteSheet,
                                            frameWidth,
                                            frameHeight
                                        )
                                    }
                                }
                            }
                        })
                    } else {
                        startAnimation(bitmap, frameWidth, frameHeight)
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        getLocker()
        synchronized(Unit) {
            // Stops before the view leaves the window; the loop would otherwise stop only at its
            // next attachment check.
            stopAnimation("onDetachedFromWindow")

            super.onDetachedFromWindow()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Never reset, so after the first measure sheets start immediately.
        laidOut = true
    }

    /**
     * Stop animation and reset the source
     *
     * [cause] reason of stopping, used for the log
     */
    fun stopAnimation(cause: String) {
        getLocker()
        synchronized(Unit) {
            sourceBitmap = null
            frameCount = 0

            stopFrames(cause)
        }
    }

    /** Stops the frames but keeps the sheet and its frame count; called with the view's lock held. */
    private fun stopFrames(cause: String) {
        if (frameAnimator != null && animationThread != null) {
            println()
            log.d("Stoppeed by $cause")
        }

        frameAnimator?.stop()
        frameAnimator = null
        animationThread?.interrupt()
        animationThread = null
    }

    override fun setImageBitmap(b: Bitmap?) {
        getLocker()
        synchronized(Unit) {
            stopAnimation("setImageBitmap")
            sourceBitmap = null
            super.setImageBitmap(b)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        getLocker()
        synchronized(Unit) {
            // ImageView.setImageBitmap wraps its bitmap in a BitmapDrawable and passes it here,
            // and each frame goes through super.setImageBitmap. Stopping for a BitmapDrawable
            // would therefore end the animation at its first frame.
            if (drawable is BitmapDrawable) {
                super.setImageDrawable(drawable)
            } else {
                stopAnimation("setImageDrawable")
                super.setImageDrawable(drawable)
            }
        }
    }

    override fun setImageResource(resId: Int) {
        getLocker()
        synchronized(Unit) {
            stopAnimation("setImageResource")
            super.setImageResource(resId)
        }
    }

    override fun setVisibility(visibility: Int) {
        getLocker()
        synchronized(Unit) {
            super.setVisibility(visibility)
            if (visibility == View.VISIBLE) {
                // Showing re-applies the stored sheet and frame count. Hiding stops the animation
                // but keeps both, so a later VISIBLE resumes it.
                setSpriteSheet(sourceBitmap, frameCount)
            } else {
                stopFrames("setVisibility")
            }
        }
    }

    /**
     * Set image per frame
     * single thread per view
     */
    private inner class FrameAnimator(
        bitmap: Bitmap, private val framesCount: Int,
        private val frameWidth: Int,
        private val frameHeight: Int
    ) : Runnable {


        /**flag set when animation was stopped*/
        @Volatile
        private var stopped = false

        /**index of the frame to show next*/
        private var currentFrame: Int = 0

        /**buffers for all animation frames*/
        private val frameBuffers = ArrayList<ByteArray>()

        /**
         * weak reference to the source, used to check that the animation
         * still plays the same Bitmap
         */
        private val bitmapRef = WeakReference(bitmap)

        /** it will be used for determit, what [com.zentarix.client.ui.events.SpriteAnimationView] out of lifecycle*/
        private tailrec fun findActivity(context: Context): Activity? {
            // Walks the ContextWrapper chain to its Activity; null when there is none, which ends
            // the animation loop.
            return when (context) {
                is Activity -> context
                is ContextWrapper -> findActivity(context.baseContext)
                else -> null
            }
        }

        /**callback for determit, what animation thread non actial*/
        fun stop() {
            // Read by the run loop on every tick, which then returns.
            stopped = true
            synchronized(frameBuffers) { frameBuffers.clear() }
        }

        /**
         * load bitmap per frame and setup frame animation
         * while the view plays the same Bitmap
         */
        override fun run() {
            // The source is only weakly held; if it was already collected, the thread ends without
            // doing anything.
            val bitmap = bitmapRef.get() ?: return

            /**load from source bitmap single frames images*/
            for (frameIndex in 0 until framesCount) {
                // Frame i is cropped at y = i * frameHeight, e.g. frame 2 of 300 px frames covers
                // rows 600 to 899.
                val frame = Bitmap.createBitmap(
                    bitmap, 0, frameIndex * frameHeight, frameWidth,
                    frameHeight
                )
                if (frame != null) {
                    ByteArrayOutputStream().let { byteArrayOutputStream ->
                        frame.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                        synchronized(frameBuffers) { frameBuffers.add(byteArrayOutputStream.toByteArray()) }

                        bitmapStatistic.onBitmapCreated(frame)
                    }
                }

            }

            /**animation Bitmap per frame*/
            do {
                if (!stopped) {
                    if (ViewCompat.isAttachedToWindow(this@SpriteAnimationView)) {
                        // Ends the loop once the weak reference no longer points to the bitmap
                        // read at start.
                        if (bitmapRef.get() == bitmap) {
                            findActivity(context)?.also { activity ->
                                if (!activity.isFinishing) {
                                    // Wraps to the first frame so the animation loops until one of
                                    // the exit checks fails.
                                    if (currentFrame >= frameBuffers.size) {
                                        currentFrame = 0
                                    }

                                    // Buffers are empty after stop() clears them; the tick then
                                    // only sleeps.
                                    if (frameBuffers.isNotEmpty()) {
                                        val bytes = synchronized(frameBuffers) {
                                            frameBuffers.getOrNull(currentFrame)
                                        } ?: return

                                        // Decoding runs on the animation thread; only the display
                                        // is posted to the main thread.
                                        val f = BitmapFactory.decodeByteArray(
                                            bytes,
                                            0,
                                            bytes.size
                                        )

                                        mainHandler.post {
                                            if (!stopped) showBitmap(f)
                                        }

                                        currentFrame += 1
                                    }

                                    /**delay betwean frames*/
                                    try {
                                        // stopAnimation sets the stopped flag before interrupting,
                                        // so an interrupted sleep falls through to the check that
                                        // returns.
                                        Thread.sleep(frameDelayMs.toLong())
                                    } catch (ignored: InterruptedException) {
                                    }
                                } else {
                                    /**activity is finishing*/
                                    return
                                }
                            } ?: return /**no activity for the view context*/
                        } else {
                            /**bitmap was changed*/
                            return
                        }
                    } else {
                        /**view detached from window*/
                        return
                    }
                } else {
                    /**animation was stopped*/
                    return
                }
            } while (true)
        }
    }

    companion object {
        /**thread group shared by all animation threads*/
        private val animationThreadGroup = ThreadGroup(SpriteAnimationView::class.java.simpleName)
    }
}
