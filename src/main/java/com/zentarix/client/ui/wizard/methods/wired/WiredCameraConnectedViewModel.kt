/*
 * Backs the wired-camera-connected screen on top of CameraRenameViewModel, adding one-shot events,
 * snackbar messages and a busy flag. On creation it looks the camera up and emits
 * WifiReconnectionSupported when the camera has the Wi-Fi setup feature. Each leaving action goes
 * through exit, which submits the pending rename first and only then emits LiveFeed or Exit. Wi-Fi
 * results either set the busy flag or show the network name in a snackbar, and the screen clears
 * the flag through hideBusy or dismissBusy.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.ext2.emitWhenActive
import wizard.CameraRenameViewModel
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v5.hasWifiSetupFeature
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WiredCameraConnectedViewModel(
    handle: SavedStateHandle,
    cameraId: String,
    initialCameraName: String,
    private val modelInfo: CameraModelInfo,
) : CameraRenameViewModel(handle, cameraId, initialCameraName) {

    /**
     * These shared flows have no replay, so a value emitted while nothing is collecting is not
     * kept for a later collector.
     */
    private val _events = MutableSharedFlow<WiredCameraConnectedEvent>()
    val events = _events.asSharedFlow()
    private val _snackbarMessages = MutableSharedFlow<String>()
    val snackbarMessages = _snackbarMessages.asSharedFlow()

    private val _isBusy = MutableStateFlow(false)
    val isBusy = _isBusy.asStateFlow()

    init {
        // Offer Wi-Fi reconnection only for cameras that support Wi-Fi setup
        viewModelScope.launch {
            val cameraObject = cameraRepository.getCamera(cameraId)
            // A camera the repository does not return counts as not supporting Wi-Fi setup, so no
            // event is sent for it.
            val supportWifiSetup = cameraObject?.hasWifiSetupFeature ?: false
            if (supportWifiSetup) {
                _events.emitWhenActive(WiredCameraConnectedEvent.WifiReconnectionSupported(cameraId))
            }
        }
    }

    /**
     * Success sets the busy flag, a failure with a network name shows that name in a snackbar, and
     * a failure with a null name does nothing.
     */
    fun handleWifiResult(success: Boolean, ssid: String?) {
        if (success) {
            onResetWifiSuccess()
        } else if (ssid != null) {
            showCameraConnectedToWifiSnackbar(ssid)
        }
    }

    fun onWifiSsidReceived(wifiSsid: String) {
        showCameraConnectedToWifiSnackbar(wifiSsid)
    }

    private fun onResetWifiSuccess() {
        _isBusy.value = true
    }

    private fun showCameraConnectedToWifiSnackbar(ssid: String) {
        viewModelScope.launch {
            _snackbarMessages.emitWhenActive(ssid)
        }
    }

    fun onExitClick() {
        exit(WiredCameraConnectedEvent.Exit)
    }

    fun onBackToCameras() {
        exit(WiredCameraConnectedEvent.Exit)
    }

    fun hideBusy() {
        _isBusy.value = false
    }

    /**
     * Events go out here with plain emit, while the init block and the snackbar path use
     * emitWhenActive.
     */
    private fun exit(
        event: WiredCameraConnectedEvent,
    ) {
        viewModelScope.launch {
            submitRename()
            _events.emit(event)
        }
    }

    fun getCameraFormFactor() = modelInfo.formFactor

    class Factory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val cameraId: String,
        private val cameraName: String,
        private val modelInfo: CameraModelInfo,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        /**
         * Ignores key and modelClass and builds a WiredCameraConnectedViewModel from the factory's
         * own arguments, cast unchecked to T.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            WiredCameraConnectedViewModel(handle, cameraId, cameraName, modelInfo) as T
    }

    sealed class WiredCameraConnectedEvent {
        data class LiveFeed(val cameraId: String) : WiredCameraConnectedEvent()
        data class WifiReconnectionSupported(val cameraId: String) : WiredCameraConnectedEvent()
        object Exit : WiredCameraConnectedEvent()
    }

    fun onLiveFeedClick() {
        exit(WiredCameraConnectedEvent.LiveFeed(cameraId))
    }

    fun dismissBusy() {
        _isBusy.value = false
    }
}
