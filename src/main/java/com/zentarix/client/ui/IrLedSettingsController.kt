/*
 * Screen for choosing a camera's IR-LED mode among off, on and auto, and for saving that choice.
 * onCreate observes the camera feed. Each non-null camera rebuilds the toggle item from the stored
 * mode and, for cameras without the cloud-config feature, starts a single IR-LED load behind a
 * blocking progress dialog; when that data arrives, the item is refreshed again. When saving, the
 * item's selected position is used as an index into IrLedMode. updateCameraIrLedMode runs in a
 * cancellable child scope and reports its call states to IrModeSaveCallback.
 */
package com.zentarix.client.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.BoolIds
import com.zentarix.client.LayoutIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.StringIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import com.zentarix.client.utility.setMessageRes
import com.zentarix.client.utility.toSettingsMode
import com.zentarix.client.utility.updateCameraIrLedMode
import com.zentarix.client.widget.SettingsCaption
import com.zentarix.client.widget.SettingsToggleGroupItem
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import dialog.AlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import app.ui.common.hasValue

class IrLedSettingsController : ExitConfirmActivity() {

    /**
     * The Logger is resolved through Koin only on first access, and the synchronized mode ensures
     * that resolution happens once even if several threads touch it.
     */
    private val lazySettingsStore = lazy(LazyThreadSafetyMode.SYNCHRONIZED, LazySettingsProvider(this))
    private val settingsLogger by lazySettingsStore
    private lateinit var irModeItem: SettingsToggleGroupItem
    /**
     * Set before the first IR-LED load is queued and never reset, so each activity instance starts
     * at most one load.
     */
    private var irLedLoadStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsLogger.setTag(null)
        setContentView(StringIds.activityIrLedSettings)

        val cameraFeed = createBaseCameraContext().cameraFeed
        // Runs on every non-null camera emission, including the ones caused by the reload that
        // IrModeSaveCallback starts after a successful save.
        cameraFeed.liveData.observe(this) { camera ->
            if (camera != null) {
                refreshIrModeItem()
                observeIrLedState(camera)
            }
        }

        // Update the camera only if we have none
        cameraFeed.liveData.value?.let { observeIrLedState(it) }
            ?: createBaseCameraContext().updateCameraWithUi(this,
                onSuccess = { },
                onError = { false })

        // Also runs before any camera is cached; refreshIrModeItem then sets up the toolbar, title
        // and listener and leaves the item's value as it is.
        refreshIrModeItem()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(BoolIds.irLedSettingsMenu, menu)
        return true
    }

    /**
     * The save item leads to finishAfterConfirm, which sends the chosen mode to the camera before
     * the screen can close.
     */
    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == ViewIds2.saveItem) {
        finishAfterConfirm()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        settingsLogger.setTag(null)
    }

    override fun onStop() {
        settingsLogger.setTag(null)
        super.onStop()
    }

    /**
     * Called from onCreate, on each camera emission and when IR-LED data arrives, so the setup and
     * the listener are redone each time. The value comes from the night-vision config for
     * cloud-config cameras and from the cached IR-LED state for the others.
     */
    private fun refreshIrModeItem() {
        ScreenOrientation.forceLandscape(this)
        initToolbar()
        setTitle(ResourceIds.irLedSettingsTitle)
        irModeItem = findViewById(ViewIds2.irModeItem)
        val contextLabel = findViewById<SettingsCaption>(ViewIds2.irModeCaption)
        irModeItem.setOnValueChangedListener(object : SettingsToggleGroupItem.OnValueChangedListener {
            override fun onValueChanged(selectedPosition: Int) {
                val strings: Array<String> = resources.getStringArray(LayoutIds.irModeDescriptions)
                // The descriptions array is indexed by the selected position, so it needs one
                // entry per toggle option; for example, position 2 shows the third description.
                val selectedValue = strings[selectedPosition]
                contextLabel.setText(selectedValue)
            }
        })
        val camera = createBaseCameraContext().api5Camera
        if (camera != null) {
            if (camera.hasCloudConfigFeature) {
                camera.nighVisionConfig.nightVisionState?.let {
                    // The ordinal of the converted mode becomes the toggle position, which
                    // finishAfterConfirm later maps back through IrLedMode.
                    irModeItem.value = it.value.toSettingsMode().ordinal
                }
            } else {
                createBaseCameraContext().irLed?.let { irLed ->
                    val mode = irLed.toSettingsMode()
                    irModeItem.value = mode.ordinal
                }
            }
        }
    }

    /**
     * Only cameras without the cloud-config feature need a separate IR-LED load; for the others,
     * the mode comes with the camera's night-vision config.
     */
    private fun observeIrLedState(camera: Camera) {
        val hasCloudConfigFeature = camera.hasCloudConfigFeature

        if (!hasCloudConfigFeature) {
            // Skipped once a load has started or a value is cached, so repeated camera emissions do
            // not stack dialogs or observers.
            if (!irLedLoadStarted && !createBaseCameraContext().irLedLiveData.hasValue()) {
                irLedLoadStarted = true
                // The non-cancellable progress dialog stays up until the IR-LED data resolves, and
                // its retry lambda restarts the same call.
                createDialogResult<IrLed>()
                        .withMessage(ResourceIds.loadingIrLedState)
                        .setShowProgress(true)
                        .setCancelable(false)
                        .enqueueData(createBaseCameraContext().irLedLiveData) {
                            createBaseCameraContext().irLedLiveData.restartCall()
                        }
                val irLedData = createBaseCameraContext().irLedLiveData.liveData
                // The observer removes itself after the first non-null value, so later reloads of
                // this data do not refresh the item through it.
                irLedData.observe(this, RefreshOnceObserver(irLedData, this))
            }
        }
    }

    /**
     * Without a cached camera, this fetches one with UI and re-enters itself on success, so the
     * save goes ahead only once a camera is known.
     */
    override fun finishAfterConfirm() {
        // Check camera
        val camera = createBaseCameraContext().api5Camera
        if (camera == null) {
            createBaseCameraContext().updateCameraWithUi(this,
                onSuccess = { finishAfterConfirm() },
                onError = { false })
            return
        }

        // The toggle position selects the mode by ordinal: 0 is OFF, 1 is ON and 2 is AUTO.
        val mode = IrLedMode.values()[irModeItem.value]

        // As a child of the lifecycle job, the save is cancelled together with the activity; the
        // SupervisorJob lets the Cancel button stop only this save and leaves lifecycleScope
        // running.
        val childScope = CoroutineScope(lifecycleScope.coroutineContext + SupervisorJob(lifecycleScope.coroutineContext[Job]))
        val progressDialogBuilder = AlertDialogBuilder(this).apply {
            setMessageRes(ResourceIds.savingSettings)
            setNegativeButton(ResourceIds.cancelSaving) { _, _ ->
                childScope.cancel()
            }
            setCancelable(false)
        }
        // Kept so that IrModeSaveCallback can dismiss it once the call completes.
        val progressDialog = progressDialogBuilder.show()

        // The !! throws if the SDK returns no v5 service.
        val api5Service = createZentarixNetworkSdk().api5Service!!
        updateCameraIrLedMode(
                scope = childScope,
                apiService = api5Service,
                camera = camera,
                newMode = mode,
                listener = IrModeSaveCallback(progressDialog, this, camera)
        )
    }

    /**
     * Closes without saving; IrModeSaveCallback also calls this after a successful save.
     */
    override fun finishWithoutConfirm() = finish()

    /**
     * The order of these constants matters, because their ordinals are the toggle positions read
     * in finishAfterConfirm.
     */
    enum class IrLedMode {
        OFF, ON, AUTO
    }

    /**
     * Refreshes the IR mode item once the IR-LED state arrives, then stops observing.
     */
    private class RefreshOnceObserver(private val data: LiveData<IrLed>,
                                      private val controller: IrLedSettingsController) : Observer<IrLed> {

        override fun onChanged(irLed: IrLed) {
            if (irLed != null) {
                data.removeObserver(this)
                controller.refreshIrModeItem()
            }
        }

    }
}
