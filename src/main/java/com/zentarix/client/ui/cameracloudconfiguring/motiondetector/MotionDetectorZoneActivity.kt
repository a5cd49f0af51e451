/*
 * Shows a camera preview under a zoomable grid where the user marks motion-detector cells, then
 * saves the selection and closes. onCreate inflates the bindings, builds the view model from a
 * Koin scope, pushes stored zone config into the grid, starts the preview load and wires the
 * buttons. Preview load results feed the view model's cameraPreview value, progress and error
 * LiveData, which together drive updatePreviewState. Saving goes through finishAfterConfirm, which
 * watches zoneUpdate and finishes on a value or shows a dialog on a new error.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.graphics.Matrix
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.R
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.client.ui.ExitConfirmActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.setTintedImage
import com.otaliastudios.zoom.ZoomEngine
import app.ui.binding.MotionDetectorPanelBinding
import app.ui.binding.MotionDetectorPreviewBinding
import dialog.AlertDialogBuilder
import cache.CachedBitmap
import logging.Logger
import motiondetector.viewmodel.MotionDetectorViewModel
import motiondetector.viewmodel.MotionDetectorViewModelFactory
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.preview.ImageLoadCallback
import kotlin.math.roundToInt

class MotionDetectorZoneActivity : ExitConfirmActivity() {

    private lateinit var viewModel: MotionDetectorViewModel

    private lateinit var binding: MotionDetectorPanelBinding

    private lateinit var previewBinding: MotionDetectorPreviewBinding

    /**
     * The loader's success path does not touch the view: it hands the bitmap to the view model,
     * and the cameraPreview.value observer in bindPreviewCallbacks displays it. A failure falls
     * back to the view model's own loadPreview.
     */
    private val previewCallbacks = object : ImageLoadCallback {
        override fun onStarted(from: ImageLoadCallback.PreviewSource, cameraTag: String) {
            previewBinding.cameraPreview.setTintedImage(R.drawable.preview_placeholder)
        }

        override fun onFailed(from: ImageLoadCallback.PreviewSource, cameraTag: String) {
            viewModel.cameraPreview.loadPreview()
        }

        override fun onLoaded(
            bitmap: CachedBitmap,
            cameraTag: String,
            from: ImageLoadCallback.PreviewSource
        ) {
            viewModel.updatePreviewBitmap(bitmap.bitmap)
        }
    }

    private fun initViewModel() {
        val cameraId = createBaseCameraContext().cameraId
        // Looks up a scope that must already exist under SCOPE_ID; the CameraPreviewLiveData is
        // resolved from it so it is shared with anything else in that scope.
        val scope = getKoin().getScope(SCOPE_ID)
        // The factory receives the camera id and the scoped camera preview source
        val factory = getKoin().get<MotionDetectorViewModelFactory> {
            parametersOf(
                cameraId,
                scope.get<CameraPreviewLiveData> { parametersOf(cameraId) }
            )
        }
        // ViewModelProvider keeps one instance across configuration changes, so the factory is
        // only used when none exists yet.
        viewModel = ViewModelProvider(this, factory).get(MotionDetectorViewModel::class.java)
        logger.log("Camera id received : ${viewModel.cameraId}")
    }

    private fun setupViews() {
        setupToolbar()
        setTitle(R.string.motion_detector_zone_title)

        applyThemedStatusBarColor(binding.root.context, android.R.attr.statusBarColor)

        // The panel binding's views are nullable, so these controls exist only in some layouts;
        // absent ones are skipped.
        binding.switchToFullscreen?.setOnClickListener { toggleHintOverlay(fullscreen = false) }

        binding.clearSelectionButton?.setOnClickListener { previewBinding.gridView.clearCells() }

        binding.refreshPreviewButton?.setOnClickListener { viewModel.requestUpdate() }

        // Posting defers the margin math until after layout, when tops, heights and widths are
        // measured rather than zero.
        binding.legendLayout?.post {
            adjustLegendMargin()
        }

        previewBinding.gridZoomLayout.engine.addListener(object :
            ZoomEngine.Listener {

            // Remembers the last applied state so setLegendVisible runs only on transitions, not
            // on every matrix update.
            private var legendVisible = true

            override fun onIdle(engine: ZoomEngine) = Unit

            override fun onUpdate(engine: ZoomEngine, matrix: Matrix) {
                val zoom = engine.zoom
                // Legend shows only at zoom 1 or less, so zooming to 1.5 hides it and returning to
                // 1 shows it again.
                val newVisible = zoom <= 1f
                if (newVisible != legendVisible) {
                    setLegendVisible(newVisible)
                    legendVisible = newVisible
                }
            }
        })
    }

    private fun bindPreviewCallbacks() {
        previewLoader.loadCameraPreview(viewModel.cameraId, previewCallbacks, true)

        viewModel.cameraPreview.value.observe(this) {
            logger.log("camera preview, ok, $it")
            previewBinding.cameraPreview.setImageBitmap(it)
            updatePreviewState()
        }
        viewModel.cameraPreview.progress.observe(this) {
            updatePreviewState()
        }

        viewModel.cameraPreview.error.observe(this) {
            logger.log("camera preview, error: $it")
            updatePreviewState()
        }
    }

    /**
     * Priority is progress, then a loaded bitmap, then an error. A stale error stays hidden once a
     * bitmap exists, and if none hold, visibility is left unchanged.
     */
    private fun updatePreviewState() {
        when {
            viewModel.cameraPreview.progress.value == true -> {
                previewBinding.previewErrorLabel.isVisible = false
                previewBinding.previewProgress.isVisible = true
            }
            viewModel.cameraPreview.value.value != null -> {
                previewBinding.previewErrorLabel.isVisible = false
                previewBinding.previewProgress.isVisible = false
            }
            viewModel.cameraPreview.error.value != null -> {
                previewBinding.previewErrorLabel.isVisible = true
                previewBinding.previewProgress.isVisible = false
            }
        }
    }

    private fun observeGridConfig() {
        viewModel.zoneConfig.observe(this) {
            // A null config is ignored, so the grid keeps whatever cells it already shows.
            it ?: return@observe
            previewBinding.gridView.setGrid(it.value)
        }
    }

    private fun setLegendVisible(value: Boolean) {
        binding.legendLayout?.also {
            logger.log("showLegend: $value")

            if (value) {
                it.visibility = View.VISIBLE
            } else {
                binding.legendLayout?.visibility = View.GONE
            }
        }
    }

    private fun adjustLegendMargin() {
        binding.legendLayout?.also {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            val zoomArea: View = previewBinding.gridZoomLayout
            // Offset is the zoom area's top, plus half its height, plus half the preview's height
            // scaled by the width ratio. With top 100, height 400, preview 640x360 and zoom width
            // 800, that is 100 + 200 + 360*1.25/2 = 525.
            val offset =
                ((zoomArea.top + zoomArea.height.toFloat() / 2) + previewBinding.cameraPreview.height.toFloat() * (zoomArea.width.toFloat() / previewBinding.cameraPreview.width.toFloat()) / 2).roundToInt()

            // The offset is added to the existing margin, so each call shifts the legend further
            // down.
            params.topMargin += offset
            it.layoutParams = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.ScreenOrientation.forceLandscape(this)

        binding = MotionDetectorPanelBinding.inflate(layoutInflater)
        previewBinding = binding.motionDetectorZoneLayout
        setContentView(binding.root)

        // A 1x1 grid with its only cell set serves as the legend sample for a selected cell.
        binding.legendGridView?.apply {
            setGridSize(1, 1)
            setCell(0, 0, true)
        }

        // initViewModel must come first because the following calls read the lateinit viewModel.
        initViewModel()
        observeGridConfig()
        bindPreviewCallbacks()
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.motion_detector_zone, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> finishAfterConfirm()
            R.id.clear -> previewBinding.gridView.clearCells()
            R.id.help -> toggleHintOverlay(fullscreen = true)
            R.id.refresh -> viewModel.cameraPreview.loadPreviewOnce()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        viewModel.cameraPreview.loadPreviewOnce()
    }

    private fun toggleHintOverlay(fullscreen: Boolean) {
        AppUtils.ScreenOrientation.applyOrientation(this, fullscreen)
        // The orientation change is undone 5000 ms later, posted on the preview view.
        previewBinding.cameraPreview.postDelayed({ AppUtils.ScreenOrientation.unlock(this) }, 5000L)
    }

    override fun finishWithoutConfirm() {
        finish()
    }

    override fun finishAfterConfirm() {
        // Clearing earlier observers keeps repeated saves from stacking observers that would each
        // finish or show a dialog.
        viewModel.zoneUpdate.value.removeObservers(this)
        viewModel.zoneUpdate.error.removeObservers(this)
        viewModel.zoneUpdate.value.observe(this) {
            finish()
        }

        // LiveData hands its current value to a new observer, so an error left from an earlier
        // save would fire at once. Matching it by identity skips that replay.
        val staleError = viewModel.zoneUpdate.error.value
        viewModel.zoneUpdate.error.observe(this) {
            if (staleError != null && it === staleError) return@observe
            AlertDialogBuilder(this).apply {
                setTitle(R.string.error_suggests_something_wrong)
                setMessage(NetworkErrorMessage.getMessage(it, R.string.error_message_google_jobs_specify_day, context))
                setPositiveButton(android.R.string.ok, null)
            }.show()
        }

        // The block submits the grid's current cells through setZone. The zoneUpdate observers
        // above then react to the result.
        createDialogResult<Void>().enqueueData(viewModel.zoneUpdate) {
            logger.log("zone update: ${previewBinding.gridView.data.render()}")
            viewModel.setZone(previewBinding.gridView.data)
        }
    }

    companion object {
        /**
         * Must match the name under which the camera preview scope was created.
         */
        private const val SCOPE_ID = "MotionDetector"
    }
}
