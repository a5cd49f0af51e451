/*
 * Shows a camera preview and lets the user drag the camera-name and date/time labels over it.
 * Positions are converted between on-screen margins and the coordinate space carried by
 * PositionPoint. The view model emits label positions, which LabelPositionController turns into
 * ConstraintLayout margins scaled to the preview's size. When the finger lifts, the controller
 * converts the margins back and hands the point to the view model. The done item applies changes
 * when a label was dragged, and applyState then drives a progress dialog, an error dialog or
 * finishing. setupViews must run before observeViewModel, because the observers use the
 * controllers it creates.
 */
package com.zentarix.client.ui.osd

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.BoolIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.di.CameraPreviewViewModelFactory
import com.zentarix.client.ui.ExitConfirmActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.widget.ActionAvailability
import com.zentarix.sdk.network.networkcall.CallStatusListener
import app.ui.binding.ArchivePreviewBinding
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ui.osd.Coords
import ui.osd.OsdTextPositioningViewModel
import ui.osd.PositionPoint
import ui.osd.buildInfoDialog
import ui.osd.showOsdSettingsErrorDialog
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Counts as active once either label has been dragged, and finish always sets RESULT_OK before
 * closing.
 */
class OsdTextPositioningActivity : ExitConfirmActivity(), ActionAvailability {
    /**
     * Drags one label by rewriting its ConstraintLayout left and top margins, which the code
     * treats as offsets from the anchor view's left and top edges. It also converts between those
     * margins and PositionPoint coordinates. Because init registers it as the touch listener,
     * constructing it is enough to make the label draggable.
     */
    class LabelPositionController(
        val view: View,
        private val anchorView: View
    ) : View.OnTouchListener, KoinComponent {

        private val log: Logger by inject()

        /**
         * The touch-down point in the label's own coordinates, plus the layout params captured
         * then. These are set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so a move
         * event relies on a prior down.
         */
        private var touchStartX: Int? = null
        private var touchStartY: Int? = null
        private var startLayoutParams: ConstraintLayout.LayoutParams? = null
        private var touching: Boolean = false
        private var onMoveListener: (() -> Unit)? = null
        private var onReleaseListener: (() -> Unit)? = null

        /**
         * Becomes true on the first ACTION_MOVE and is never reset. The activity reads it to
         * decide whether there are changes to apply.
         */
        var positioned: Boolean = false
            private set

        init {
            view.setOnTouchListener(this)
        }

        /**
         * Maps an OSD point to margins. The left margin scales x by anchor width over maxX, and
         * the top margin flips y because the OSD origin is at the bottom.
         */
        fun positionLabel(position: PositionPoint) {
            // postpone measure until all views was already drawn
            anchorView.post {
                val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams

                val left = scaleCoordinate(
                    fromCoordsMax = anchorView.width,
                    toCoordsMax = position.inCoords.maxX,
                    fromCoordsSize = position.x
                )
                // The scaled left offset is the label's left margin, e.g. left 500 gives 500.
                val labelX = left
                layoutParams.leftMargin = labelX
                log.d("positionLabel, leftMargin = ${layoutParams.leftMargin}")

                // Example: with an anchor 500 px tall, maxY 1000 and y 250, the scaled value is
                // 125, so the top margin is 500 - 125 = 375.
                layoutParams.topMargin = anchorView.height -
                                         scaleCoordinate(
                                             fromCoordsMax = anchorView.height,
                                             toCoordsMax = position.inCoords.maxY,
                                             fromCoordsSize = position.y
                                         )

                // Margins changed in place take effect only after a layout pass, hence
                // requestLayout.
                view.requestLayout()
            }
        }

        /**
         * Inverse of positionLabel. x scales the left margin by maxX over anchor width, and y is
         * the scaled anchor height minus the scaled top margin, each truncated separately.
         * Example: width 1000, maxX 10000 and left margin 500 give x 5000; height 500, maxY 1000
         * and top margin 375 give 1000 - 750 = 250. Negative results become 0.
         */
        fun toPoint(inCoords: Coords): PositionPoint {
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            val labelX = scaleCoordinate(
                fromCoordsMax = inCoords.maxX,
                toCoordsMax = anchorView.width,
                fromCoordsSize = layoutParams.leftMargin.toFloat()
            )

            val labelY = scaleCoordinate(
                fromCoordsMax = inCoords.maxY,
                toCoordsMax = anchorView.height,
                fromCoordsSize = anchorView.height.toFloat()
            ) - scaleCoordinate(
                fromCoordsMax = inCoords.maxY,
                toCoordsMax = anchorView.height,
                fromCoordsSize = layoutParams.topMargin.toFloat()
            )

            return PositionPoint(
                x = if (labelX >= 0) labelX.toFloat() else 0f,
                y = if (labelY >= 0) labelY.toFloat() else 0f,
                inCoords = inCoords
            )
        }

        /**
         * Invoked on ACTION_UP and ACTION_CANCEL. The activity uses it to push the dropped
         * position into the view model.
         */
        fun setOnReleaseListener(listener: () -> Unit) {
            onReleaseListener = listener
        }

        /**
         * Always returns true, consuming the whole gesture. Without claiming ACTION_DOWN, the view
         * would not receive the following move and up events.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // event.x and event.y are relative to the label itself, so later moves measure
                    // how far the finger has drifted from the point where it grabbed the label.
                    touchStartX = event.x.toInt()
                    touchStartY = event.y.toInt()
                    startLayoutParams =
                        view.layoutParams as ConstraintLayout.LayoutParams
                    touching = true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchStartX = null
                    touchStartY = null
                    startLayoutParams = null
                    touching = false
                    onReleaseListener?.invoke()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Container bounds come from the anchor: top and left use its x and y, which
                    // include translation, while bottom and right use its layout edges.
                    val containerTop = anchorView.y
                    val containerBottom = anchorView.bottom.toFloat()
                    val containerLeft = anchorView.x
                    val containerRight = anchorView.right.toFloat()

                    // This is the offset from the grip point. ceil rounds it up before it is added
                    // to the captured margins, e.g. 3.2 becomes 4 and -3.2 becomes -3.
                    val x = event.x - touchStartX!!
                    val y = event.y - touchStartY!!
                    var newLeftMargin = startLayoutParams!!.leftMargin + ceil(x).toInt()
                    var newTopMargin = startLayoutParams!!.topMargin + ceil(y).toInt()
                    val labelHeight = view.height

                    // Each flag asks whether the label's edge, shifted by this move, would cross
                    // the matching container edge.
                    val exceedingTop = view.y + y < containerTop
                    val exceedingBottom = view.bottom + y > containerBottom
                    val exceedingLeft = view.x + x < containerLeft
                    val exceedingRight = view.right + x > containerRight

                    // If the label crosses a vertical edge and the right edge together, its left
                    // margin is pinned to container width minus label width, e.g. 1000 - 200 =
                    // 800. This is needed because the vertical branches below write newLeftMargin
                    // unchanged.
                    if (exceedingTop && exceedingRight || exceedingBottom && exceedingRight) {
                        newLeftMargin = (containerRight - containerLeft - view.width).toInt()
                    }
                    if (exceedingTop && exceedingLeft || exceedingBottom && exceedingLeft) {
                        newLeftMargin = 0
                    }

                    when {
                        // Top and bottom are checked before left and right. A label past both a
                        // vertical and the left edge gets its left margin pinned to 0 above.
                        exceedingTop -> {
                            startLayoutParams?.leftMargin = newLeftMargin
                            startLayoutParams?.topMargin = 0
                        }

                        exceedingBottom -> {
                            startLayoutParams?.leftMargin = newLeftMargin
                            // The bottom limit is container height minus label height, e.g. 500 -
                            // 40 = 460.
                            startLayoutParams?.topMargin =
                                (containerBottom - containerTop - labelHeight).toInt()
                        }

                        exceedingLeft -> {
                            startLayoutParams?.leftMargin = 0
                            startLayoutParams?.topMargin = newTopMargin
                        }

                        exceedingRight -> {
                            startLayoutParams?.leftMargin =
                                (containerRight - containerLeft - view.width).toInt()
                            startLayoutParams?.topMargin = newTopMargin
                        }

                        else -> {
                            startLayoutParams?.leftMargin = newLeftMargin
                            startLayoutParams?.topMargin = newTopMargin
                        }
                    }
                    // positioned is set here, on actual movement, so a tap with no move event does
                    // not count as a change.
                    view.requestLayout()
                    positioned = true

                    onMoveListener?.let { listener ->
                        view.post {
                            listener.invoke()
                        }
                    }
                }
            }
            return true
        }

        /** Scales a size from one coordinate space to another.
         *  View Y origin is on top, OSD Y origin is on bottom.
         */
        private fun scaleCoordinate(
            fromCoordsMax: Int,
            toCoordsMax: Int,
            fromCoordsSize: Float
        ): Int {
            // Dividing as floats before multiplying keeps fractions, e.g. 1000 / 10000 * 5000 =
            // 500; toInt then truncates toward zero.
            return ((fromCoordsMax.toFloat() / toCoordsMax) * fromCoordsSize).toInt()
        }
    }

    companion object {
        /**
         * The camera_tag extra is required: onCreate finishes at once without it.
         */
        fun createIntent(from: Activity, cameraId: String): Intent {
            val intent = Intent(from, OsdTextPositioningActivity::class.java)
            intent.putExtra("camera_tag", cameraId)
            return intent
        }

        /**
         * Must be called on the intent before it is started. It adds the transition_tah extra,
         * which onCreate copies onto the preview image so the shared-element transition finds a
         * matching view. transitionView must have a transition name, or the !! throws.
         */
        fun makeTransitionOptions(
            from: Activity,
            transitionView: View,
            textPositioningActivityStartIntent: Intent
        ): ActivityOptionsCompat {
            textPositioningActivityStartIntent.putExtra(
                "transition_tah",
                ViewCompat.getTransitionName(transitionView)!!
            )
            return ActivityOptionsCompat.makeSceneTransitionAnimation(
                from,
                transitionView,
                ViewCompat.getTransitionName(transitionView)!!
            )
        }
    }

    private lateinit var binding: ArchivePreviewBinding

    /**
     * Created in setupViews. The view model observers use them, which is why setupViews runs
     * before observeViewModel.
     */
    private lateinit var cameraNameLabelPositionController: LabelPositionController
    private lateinit var dateTimeLabelPositionController: LabelPositionController

    /**
     * Holds whichever dialog applyState last showed, so the next state or finish can dismiss it.
     */
    private var progressDialog: Dialog? = null

    private lateinit var viewModel: OsdTextPositioningViewModel

    override fun isActive(): Boolean =
        cameraNameLabelPositionController.positioned || dateTimeLabelPositionController.positioned

    /**
     * Dismisses any open dialog so it is not left attached to a finishing window.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        progressDialog?.dismiss()
        super.finish()
    }

    override fun finishWithoutConfirm() {
        finish()
    }

    /**
     * Does not close the activity itself. The applyState observer calls finish when the call
     * reports SUCCEEDED.
     */
    override fun finishAfterConfirm() {
        viewModel.applyChanges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ArchivePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without a camera tag there is nothing to preview, so the activity closes before the
        // views or view model are set up.
        val cameraTag = intent.getStringExtra("camera_tag") ?: run { finish(); return }
        val transitionName = intent.getStringExtra("transition_tah")
        if (transitionName != null) {
            binding.previewImage.transitionName = transitionName
        }
        // Shows the cached preview immediately, before the view model delivers a fresh bitmap.
        binding.previewImage.setImageBitmap(previewLoader.getCachedPreview(cameraTag))

        applyThemedStatusBarColor(binding.root.context, android.R.attr.statusBarColor)

        setupViews(cameraTag)
        observeViewModel(cameraTag)
    }

    private fun setupViews(cameraTag: String) {
        AppUtils.ScreenOrientation.forceLandscape(this)

        val isPortrait =
            resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val displayMetrics = resources.displayMetrics
        val longestScreenSide = max(displayMetrics.heightPixels, displayMetrics.widthPixels)
        val shortestScreenSide = min(displayMetrics.heightPixels, displayMetrics.widthPixels)
        val aspectRatio = longestScreenSide to shortestScreenSide
        val ratio = aspectRatio.first.toDouble() / aspectRatio.second
        // Example: 2400x1080 gives about 2.22, which is not near square; 2048x1536 gives about
        // 1.33, which is near square.
        val isRatioNearSquare = ratio <= 1.4

        val imgAspectRatio = previewLoader.getCachedPreview(cameraTag)
        if (isPortrait || isRatioNearSquare) {
            // True when the bitmap is missing or wider than tall. On portrait or near-square
            // screens such an image gets WRAP_CONTENT height and a tall one WRAP_CONTENT width;
            // wide landscape screens swap the two.
            if (imgAspectRatio?.run { width > height } != false) {
                (binding.previewImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
            } else {
                (binding.previewImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
            }
        } else {
            if (imgAspectRatio?.run { width > height } != false) {
                (binding.previewImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
            } else {
                (binding.previewImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
            }
        }
        binding.previewImage.requestLayout()

        with(binding) {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            toolbar.inflateMenu(BoolIds.osdPositioningMenu)
            toolbar.setOnMenuItemClickListener {
                when (it?.itemId) {
                    ViewIds2.done -> {
                        // Applies changes only when a label has been dragged; otherwise it just
                        // closes.
                        if (cameraNameLabelPositionController.positioned || dateTimeLabelPositionController.positioned) {
                            finishAfterConfirm()
                        } else {
                            finish()
                        }
                    }

                    ViewIds2.portraitMode ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                true
            }
            fullscreenButton?.setOnClickListener {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // Both labels use the preview image as anchor, so their positions scale against its
            // measured size.
            cameraNameLabelPositionController = LabelPositionController(nameContainer, previewImage)
            dateTimeLabelPositionController = LabelPositionController(dateContainer, previewImage)
            reloadButton?.setOnClickListener { viewModel.refreshCamera() }
            // Tapping the preview retries loading only while no bitmap is shown.
            previewImage.setOnClickListener {
                if (viewModel.previewBitmap.value.value == null) {
                    viewModel.refreshCamera()
                }
            }
            // On release, the label's margins are converted using the coordinate space of the
            // current position output; if the view model has no output yet, nothing is sent. The
            // ?: Unit keeps the lambda's result Unit.
            cameraNameLabelPositionController.setOnReleaseListener {
                viewModel.namePositionOutput.value?.let {
                    viewModel.setNamePosition(cameraNameLabelPositionController.toPoint(it.inCoords))
                } ?: Unit
            }

            dateTimeLabelPositionController.setOnReleaseListener {
                viewModel.datePositionOutput.value?.let {
                    viewModel.setDatePosition(dateTimeLabelPositionController.toPoint(it.inCoords))
                } ?: Unit
            }
        }
    }

    private fun observeViewModel(cameraTag: String) {
        val scope = getKoin().getScope("OSD")

        // The preview live data comes from the OSD Koin scope and is passed with the camera tag
        // into the view model factory.
        val viewModelFactory = get<CameraPreviewViewModelFactory>(parameters = {
            parametersOf(
                cameraTag,
                scope.get<CameraPreviewLiveData>(parameters = { parametersOf(cameraTag) })
            )
        })
        // ViewModelProvider keeps the same view model across configuration changes, such as the
        // portrait and landscape switches the toolbar requests.
        viewModel =
            ViewModelProvider(this, viewModelFactory)[OsdTextPositioningViewModel::class.java]
        // A null position hides the label; a non-null one shows it and places it after the next
        // layout pass.
        viewModel.namePositionOutput.observe(this) {
            cameraNameLabelPositionController.view.visibility = if (it != null) View.VISIBLE else View.GONE
            if (it != null) {
                cameraNameLabelPositionController.positionLabel(it)
            }
        }
        viewModel.datePositionOutput.observe(this) {
            dateTimeLabelPositionController.view.visibility = if (it != null) View.VISIBLE else View.GONE
            if (it != null) {
                dateTimeLabelPositionController.positionLabel(it)
            }
        }
        // A null bitmap is still set, clearing the image, but only a non-null one hides the error
        // text.
        viewModel.previewBitmap.value.observe(this) { previewBitmap ->
            binding.previewImage.setImageBitmap(previewBitmap)
            if (previewBitmap != null) {
                binding.previewError.visibility = View.GONE
            }
        }
        // The error shows only when no bitmap is on screen, so a failed refresh keeps an earlier
        // preview visible.
        viewModel.previewBitmap.error.observe(this) { error ->
            if (error != null && viewModel.previewBitmap.value.value == null) {
                binding.previewError.visibility = View.VISIBLE
            }
        }
        // Loading hides any error and shows the spinner; when loading stops, only the spinner is
        // hidden.
        viewModel.previewBitmap.progress.observe(this) {
            if (it) {
                binding.previewProgress.visibility = View.VISIBLE
                binding.previewError.visibility = View.GONE
            } else {
                binding.previewProgress.visibility = View.GONE
            }
        }
        // PREPARED and FAILED each replace the current dialog. SUCCEEDED closes the activity
        // through finish, which also dismisses the dialog. Null states and other statuses are
        // ignored.
        viewModel.applyState.observe(this) { state ->
            if (state == null) {
                return@observe
            }
            when (state.status) {
                CallStatusListener.CallStatus.PREPARED -> {
                    progressDialog?.dismiss()
                    progressDialog = buildInfoDialog()
                }

                CallStatusListener.CallStatus.FAILED -> {
                    progressDialog?.dismiss()
                    progressDialog = showOsdSettingsErrorDialog()
                }

                CallStatusListener.CallStatus.SUCCEEDED -> {
                    finish()
                }

                else -> {
                }
            }
        }
    }
}
