/*
 * Shows the motion-detection settings for one camera: an on/off switch, a sensitivity slider, a
 * detection-zone grid and a camera preview. onCreate inflates the layout and builds the view model
 * first, because every later setup step reads it. The view model's config streams drive the
 * widgets. User changes go back through update channels such as mainUpdate and sensitivityUpdate,
 * and each channel exposes value, progress and error streams that are observed here. A Koin scope
 * is opened while the view model is built and is closed in onDestroy.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.MotionDetectorSettingsBinding
import com.google.android.material.slider.Slider
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.setTintedImage
import com.zentarix.client.widget.MutableCheckListener
import com.zentarix.client.widget.SettingsSliderItem
import cache.CachedBitmap
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import app.preview.ImageLoadCallback
import motiondetector.viewmodel.MotionDetectorViewModel
import motiondetector.viewmodel.MotionDetectorViewModelFactory
import kotlin.math.roundToInt
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MotionDetectorActivity : ToolbarActivity() {

    /**
     * Set in setupViewModel and closed in onDestroy, so onDestroy relies on setupViewModel having
     * run in onCreate.
     */
    private lateinit var scope: Scope

    private fun setupViewModel() {
        val cameraId = createBaseCameraContext().cameraId

        // The preview live data is resolved from this scope rather than the root container, so its
        // instance is tied to this activity and released when the scope closes.
        scope = getKoin().createScope("MotionDetector", named("PreviewLiveData"))

        // The factory gets the camera id plus a CameraPreviewLiveData that was itself created for
        // that same camera id.
        val factory = get<MotionDetectorViewModelFactory> {
            parametersOf(
                cameraId,
                scope.get<CameraPreviewLiveData> { parametersOf(cameraId) }
            )
        }
        viewModel = ViewModelProvider(this, factory).get(MotionDetectorViewModel::class.java)

        logger.log("Camera id received : ${viewModel.cameraId}")

        viewModel.sensitivityConfig.observe(this) { config ->
            val value = config?.value
            logger.log("Sens config: $config, sens=$value")

            if (config != null) {
                // Bounds and step are set before the value so the new value falls inside the new
                // range and on a step.
                binding.sensitivity.run {
                    setValueFrom(config.minimum.toFloat())
                    setValueTo(config.maximum.toFloat())
                    setStepSize(config.step.toFloat())
                    setValue(config.value.toFloat())
                }

                val start = config.minimum
                val end = config.maximum
                // Integer division gives the step count for the log only, e.g. minimum 0, maximum
                // 100 and step 10 give 10 steps.
                val steps = (end - start) / config.step
                logger.log("Sensitivity init: ${config.value} %, steps=$steps, [$start, $end]")
            }
        }

        viewModel.zoneConfig.observe(this) { config ->
            val zone = config?.value?.render()
            logger.log("Zone config: $config, zone=$zone")

            if (config != null) {
                // True when any cell of the zone's string form is '1'; it is used only in the log
                // message below.
                val isFilled = config.value.convertToString().contains('1')
                binding.gridView.setGrid(config.value)

                logger.log(
                    "zone changed: ${config.value.columnsCount}x${config.value.columnsCount}, " +
                            "${config.value}, ${config.type}, isFilled=$isFilled"
                )
            }
        }

        viewModel.mainConfig.observe(this) { config ->
            logger.log("Main config: $config, isEnabled=${config?.isEnabled}")

            // A null config counts as disabled, which hides the sensitivity and zone sections.
            val isEnabled = config?.isEnabled == true
            binding.enableSwitch.setCheckedSilently(isEnabled)
            updateViewsVisibility(isEnabled)
        }
    }

    /**
     * Remembers the state the user last asked for, so the result of the request can be applied
     * against it.
     */
    private inner class MainSwitchListener : MutableCheckListener() {
        var checked: Boolean = false
            private set

        init {
            // Reverts the switch if the update failed
            viewModel.mainUpdate.error.observe(this@MotionDetectorActivity) {
                // E.g. the user turns the switch on (checked = true), the request fails, and the
                // switch is set back to off.
                binding.enableSwitch.setCheckedSilently(!checked)
            }
            viewModel.mainUpdate.value.observe(this@MotionDetectorActivity) {
                updateViewsVisibility(checked)
            }
        }

        override fun onChecked(buttonView: CompoundButton, isChecked: Boolean) {
            checked = isChecked

            // The request goes through mainUpdate, whose error and value streams feed the
            // observers in init.
            createDialogResult<Void>().enqueueData(viewModel.mainUpdate) {
                logger.log("isEnabled switching to: $isChecked")
                viewModel.setMainEnabled(isChecked)
            }
        }
    }

    /**
     * Updates the title while the slider is dragged, but sends a request only when the thumb is
     * released.
     */
    private inner class SensitivitySliderListener :
        SettingsSliderItem.SliderChangeListener<Slider> {

        /**
         * The value last sent to the view model; it stays 0 until the first release that sends a
         * request.
         */
        private var lastSensitivity = 0

        init {
            // Sends the last released value again if it was not the one applied
            viewModel.sensitivityUpdate.value.observe(this@MotionDetectorActivity) {
                val currentSensitivity = viewModel.sensitivityConfig.value?.value
                if (currentSensitivity != null) {
                    // E.g. the user releases at 40 while a request for 30 is in flight; if the
                    // config holds 30 when success arrives, 40 is sent again.
                    if (currentSensitivity != lastSensitivity) {
                        logger.log("sensitivity update after success: $lastSensitivity")
                        viewModel.setSensitivity(lastSensitivity)
                    }
                }
            }
        }

        override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
            logger.log("Slider changed: $value")

            // The float is rounded before formatting, e.g. 42.6 shows as 43, and the formatted
            // percentage is then placed in the title string.
            val percent = getString(
                R.string.MOTION_DETECTOR_SETTING_TEXT_SENSITIVITY_FORMAT,
                value.roundToInt()
            )
            binding.sensitivityTitle.setText(getString(
                R.string.MOTION_DETECTOR_SETTING_TEXT_SENSITIVITY,
                percent
            ))
        }

        override fun onStartTrackingTouch(slider: Slider) {
        }

        override fun onStopTrackingTouch(slider: Slider) {
            val value = binding.sensitivity.value.roundToInt()
            logger.log("Slider released: $value")

            val currentSensitivity = viewModel.sensitivityConfig.value?.value
            // Releasing the slider at the value already applied sends nothing, while a missing
            // config always sends.
            if (currentSensitivity == null || value != currentSensitivity) {
                logger.log("sensitivity update: $value")
                lastSensitivity = value
                viewModel.setSensitivity(value)
            }
        }
    }

    private lateinit var viewModel: MotionDetectorViewModel
    private lateinit var binding: MotionDetectorSettingsBinding


    /**
     * Each section is shown only once its config has loaded and the given state is on, while the
     * zone item's enabled state follows mainConfig instead of the argument.
     */
    private fun updateViewsVisibility(isEnabled: Boolean) {
        logger.log("updateViewsVisibility: $isEnabled")
        binding.sensitivityLayout.isVisible =
            viewModel.sensitivityConfig.value != null && isEnabled
        binding.zoneItem.isEnabled = viewModel.mainConfig.value?.isEnabled == true
        binding.zoneLayout.isVisible = viewModel.zoneConfig.value != null && isEnabled
    }

    private fun observeErrorDialog() {
        // Created here, after setupViewModel, because the listener's init observes viewModel. Its
        // error observer is also registered before the dialog observer below.
        binding.enableSwitch.setOnCheckedChangeListener(MainSwitchListener())

        viewModel.mainUpdate.error.observe(this) { error ->
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.error_dialog_title)
                // The message is built from the error, with R.string.packetError and the context
                // passed along.
                setMessage(NetworkErrorMessage.getMessage(error, R.string.packetError, context))
                setPositiveButton(android.R.string.ok, null)
                show()
            }
        }
    }

    private fun observeSensitivity() {

        viewModel.sensitivityUpdate.progress.observe(this) {
            // INVISIBLE keeps the indicator's layout space, so the rows do not shift when it
            // toggles.
            binding.sensitivityProgress.visibility =
                if (it == true) View.VISIBLE else View.INVISIBLE
        }

        viewModel.sensitivityUpdate.error.observe(this) {
            // Restores the slider to the applied value
            viewModel.sensitivityConfig.value?.value?.let {
                binding.sensitivity.value = it.toFloat()
            }
            // Snackbar accepts a custom duration in milliseconds, so the message stays for four
            // seconds.
            Snackbar.make(
                binding.root,
                R.string.MOTION_DETECTOR_SETTING_MOTION_PARAMETERS_SET_ERROR,
                4000
            ).show()
        }

        // Attached after the progress and error observers, and its own init adds a success
        // observer on sensitivityUpdate.
        binding.sensitivity.setOnSliderChangeListener(SensitivitySliderListener())
    }

    private fun observePreview() {

        // onLoaded and onPlaceholder fill the same ImageView that the cameraPreview value observer
        // writes to, so whichever result arrives last is shown.
        val imageCallback = object : ImageLoadCallback {
            override fun onLoaded(
                bitmap: CachedBitmap,
                cameraTag: String,
                from: ImageLoadCallback.PreviewSource,
            ) {
                binding.cameraPreview.setImageBitmap(bitmap.bitmap)
            }

            override fun onPlaceholder(from: ImageLoadCallback.PreviewSource, cameraTag: String) {
                binding.cameraPreview.setTintedImage(R.drawable.zentarix_service_app_camera_background)
            }

            override fun onRetry(from: ImageLoadCallback.PreviewSource, cameraTag: String) {
                // A retry reloads through the view model, whose value, progress and error streams
                // are observed below.
                viewModel.cameraPreview.loadPreview()
            }
        }

        previewLoader.loadCameraPreview(viewModel.cameraId, imageCallback, true)

        viewModel.cameraPreview.value.observe(this) { high ->
            logger.log("camera preview, ok, $high")
            binding.cameraPreview.setImageBitmap(high)
        }

        viewModel.cameraPreview.progress.observe(this) {
            // Starting a load hides any earlier error label. When loading ends, only the spinner
            // is hidden and the error observer decides whether the label shows.
            if (it == true) {
                binding.previewErrorLabel.visibility = View.INVISIBLE
                binding.previewProgress.visibility = View.VISIBLE
            } else {
                binding.previewProgress.visibility = View.INVISIBLE
            }
        }

        viewModel.cameraPreview.error.observe(this) { error ->
            logger.log("camera preview, error: $error")
            binding.previewErrorLabel.visibility = View.VISIBLE
        }
    }

    private fun bindZoneButton() {
        binding.zoneItem.setOnClickListener { view ->
            openZoneEditor(view)
        }
    }

    /**
     * Opens the zone editor with a plain intent that carries no extras.
     */
    private fun openZoneEditor(view: View) {
        startActivity(
            Intent(this, MotionDetectorZoneActivity::class.java)
        )
    }

    /**
     * The layout must be inflated before setupViewModel, and setupViewModel must run before the
     * observe methods, since they all use binding and viewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ScreenOrientation.forceLandscape(this)
        ScreenOrientation.forcePortrait(this)
        binding = MotionDetectorSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setTitle(R.string.motion_detector_title)

        setupViewModel()
        observeErrorDialog()
        observeSensitivity()
        observePreview()
        bindZoneButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing the scope releases the preview live data created in setupViewModel.
        scope.close()
    }
}
