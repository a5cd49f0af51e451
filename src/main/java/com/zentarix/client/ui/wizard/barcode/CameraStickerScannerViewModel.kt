/*
 * Drives the camera sticker scanner screen: it chooses between an onboarding state and the live
 * scanner state, turns scan results into screen state and one-off events, and relays button clicks
 * as events. The scan format comes from fragment arguments read from the SavedStateHandle. It
 * decides whether the sticker location page appears and which manual entry event fires. Screen
 * state is held in a StateFlow, while events go through a shared flow without replay, so the
 * screen must be collecting when an event is emitted. Flags in the user data cache are written by
 * the permission and onboarding callbacks and read back when picking the next state.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import com.zentarix.sdk.network.data.v5.DeviceModel
import app.ext2.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.zentarix.client.ui.wizard.data.CameraModelInfoMapper

/**
 * Owns the camera sticker scanner state, user actions, and permission state.
 */
class CameraStickerScannerViewModel(
    handle: SavedStateHandle,
    private val userDataCache: UserDataCache,
    private val cameraPermissionResolver: CameraPermissionResolver,
) : ViewModel() {

    /**
     * Reads the fragment arguments once at construction; scanFormat reads from them on every
     * access.
     */
    private val scanFormatProvider: CameraStickerScannerFragmentArgs = CameraStickerScannerFragmentArgs.fromSavedStateHandle(handle)

    /**
     * Events emitted to the screen through a hot shared flow.
     */
    sealed class ScannerEvent {
        // Carries the mapped model and the connection types worked out in handleDeviceModel;
        // deviceId is the serial, or the MAC address for MAC-attached models, or null.
        data class CameraModelSummary(
            val modelInfo: CameraModelInfo,
            val wirelessCameraConnectionType: WirelessCameraConnectionType?,
            val wiredCameraConnectionType: WiredCameraConnectionType?,
            val deviceId: String?,
        ) : ScannerEvent() {
            init {
                // Both types null makes construction throw IllegalArgumentException;
                // handleDeviceModel builds this event only after ruling that case out.
                require(wirelessCameraConnectionType != null || wiredCameraConnectionType != null) {
                    "At least one of the camera connection types must be provided"
                }
            }
        }

        // A null serial opens manual entry empty, as selectManuallyClicked does for the serial
        // format; handleSerialNumber passes a scanned value.
        data class ManualSerialInput(val serial: String? = null) : ScannerEvent()
        object SelectManually : ScannerEvent()
        data class ScannerHelper(val scanFormat: ScanFormat) : ScannerEvent()
        object GrantCameraAccess : ScannerEvent()
        object ScanAgain : ScannerEvent()
    }

    /**
     * No replay and no buffer: emit suspends until current collectors take the event, and an event
     * emitted with no collector is dropped.
     */
    private val events: MutableSharedFlow<ScannerEvent> = MutableSharedFlow()

    val eventFlow: SharedFlow<ScannerEvent> = events.asSharedFlow()

    val scanFormat: ScanFormat
        get() = scanFormatProvider.scanFormat

    /**
     * User interface state of the scanner screen.
     */
    private val uiState = MutableStateFlow<ScanState>(if (needsCameraPermission()) createPermissionState() else ScanState.ScannerState())

    /**
     * Starts in the onboarding state when needsCameraPermission is true at construction, otherwise
     * in a plain scanner state.
     */
    val uiStateFlow: StateFlow<ScanState> = uiState.asStateFlow()

    init {
        // Each time uiState.isActive yields true, the permission and onboarding check runs again,
        // so a permission found missing later puts the screen back into the onboarding state.
        viewModelScope.launch {
            uiState.isActive.collect {
                if (it && needsCameraPermission()) {
                    uiState.value = createPermissionState()
                }
            }
        }
    }

    private fun needsCameraPermission(): Boolean {
        // && binds tighter than ||, so onboarding is needed when permission is missing, or when
        // scanning device models before the QR onboarding was dismissed; e.g. permission granted
        // with format SerialNumber gives false.
        return !cameraPermissionResolver.isGranted() || scanFormat == ScanFormat.DeviceModel && !userDataCache.isQrOnboardingShownOnce()
    }

    /**
     * The sticker location page appears only for the DeviceModel format; the requested-once flag
     * is passed through from the cache.
     */
    private fun createPermissionState(): ScanState.OnboardingState {
        return ScanState.OnboardingState(
            withStickerLocationPage = scanFormat == ScanFormat.DeviceModel,
            isCameraPermissionRequestedOnce = userDataCache.isCameraPermissionRequestedOnce(),
        )
    }

    private suspend fun handleDeviceModel(deviceModel: DeviceModel) {
        val attachmentTypes = deviceModel.attachmentMethods

        var deviceSerial = deviceModel.deviceInfo.serialNumber
        val macAddress = deviceModel.deviceInfo.macAddress

        val wirelessCameraConnectionType = if (attachmentTypes.contains(AttachmentMethodType.QR_CODE)) WirelessCameraConnectionType.QrCode else null

        // A serial number wins over a MAC address when both methods are listed with values; e.g.
        // SERIAL_NUMBER and MAC_ADDRESS listed with a null serial and a MAC present gives
        // MacAddress, with the MAC as the device id.
        val wiredCameraConnectionType = when {
            attachmentTypes.contains(AttachmentMethodType.SERIAL_NUMBER) && deviceSerial != null -> {
                WiredCameraConnectionType.SerialNumber
            }

            attachmentTypes.contains(AttachmentMethodType.MAC_ADDRESS) && macAddress != null -> {
                // Cameras attached by MAC address use it as the device id
                deviceSerial = macAddress
                WiredCameraConnectionType.MacAddress
            }

            else -> {
                // Clears the serial so that no device id goes out without a wired type, even if
                // the model reported one.
                deviceSerial = null
                null
            }
        }

        when {
            // Neither type is usable, e.g. only SERIAL_NUMBER is listed but the serial is null, so
            // the scanner shows the Empty message and no event is emitted.
            wirelessCameraConnectionType == null && wiredCameraConnectionType == null -> {
                uiState.value = ScanState.ScannerState(error = ScanMessage.Empty)
            }

            else -> {
                // Clears any earlier scan error before the event, since emit may suspend until the
                // screen collects it.
                uiState.value = ScanState.ScannerState()
                events.emit(
                    ScannerEvent.CameraModelSummary(
                        modelInfo = CameraModelInfoMapper.map(deviceModel),
                        wirelessCameraConnectionType = wirelessCameraConnectionType,
                        wiredCameraConnectionType = wiredCameraConnectionType,
                        deviceId = deviceSerial,
                    )
                )
            }
        }
    }

    /**
     * Serial number scans skip the model checks and go straight to manual serial input with the
     * scanned value filled in.
     */
    private suspend fun handleSerialNumber(serial: String) {
        uiState.value = ScanState.ScannerState()
        events.emit(ScannerEvent.ManualSerialInput(serial))
    }

    /**
     * Records the request before rebuilding the onboarding state, so the new state carries the
     * requested-once flag as true.
     */
    fun onCameraPermissionRequested() {
        userDataCache.setCameraPermissionRequestedOnce(true)
        uiState.value = createPermissionState()
    }

    fun onDeviceInfoScanned(result: ZentarixScannerView.ScanResult) {
        // Runs in a coroutine because the success paths emit events, which can suspend.
        viewModelScope.launch {
            when (result) {
                is ZentarixScannerView.ScanResult.Failure -> {
                    uiState.value = ScanState.ScannerState(error = ScanMessage.Message(result.message))
                }

                ZentarixScannerView.ScanResult.Cancelled -> {
                    uiState.value = ScanState.ScannerState(true)
                }

                is ZentarixScannerView.ScanResult.Success -> {
                    when (val payload = result.payload) {
                        is ZentarixScannerView.ScanPayload.DeviceModelPayload -> handleDeviceModel(payload.model)
                        is ZentarixScannerView.ScanPayload.SerialNumberPayload -> handleSerialNumber(payload.serial)
                    }
                }
            }
        }
    }

    fun onQrOnboardingDismissed() {
        if (scanFormat == ScanFormat.DeviceModel) {
            // The flag is stored only for DeviceModel, since needsCameraPermission reads it only
            // for that format; the scanner state is then shown whatever the permission status.
            userDataCache.setQrOnboardingShownOnce(true)
        }
        uiState.value = ScanState.ScannerState()
    }

    fun grantCameraAccessClicked() {
        viewModelScope.launch { events.emit(ScannerEvent.GrantCameraAccess) }
    }

    fun helpClicked() {
        viewModelScope.launch { events.emit(ScannerEvent.ScannerHelper(scanFormat)) }
    }

    fun resetScanState() {
        uiState.value = ScanState.ScannerState()
    }

    fun selectManuallyClicked() {
        viewModelScope.launch {
            // Model scans fall back to choosing a model by hand, and serial scans fall back to
            // typing a serial with no value filled in.
            when (scanFormat) {
                ScanFormat.DeviceModel -> events.emit(ScannerEvent.SelectManually)
                ScanFormat.SerialNumber -> events.emit(ScannerEvent.ManualSerialInput())
            }
        }
    }

    /**
     * Creates the scanner view model with externally owned dependencies.
     */
    class ViewModelFactory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val userDataCache: UserDataCache,
        private val cameraPermissionResolver: CameraPermissionResolver,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        /**
         * Builds the view model with the SavedStateHandle the base factory provides, from which
         * the scan format is read, plus the cache and permission resolver passed to this factory.
         */
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T {
            // The cast is unchecked because this factory returns this one view model type whatever
            // modelClass asks for.
            @Suppress("UNCHECKED_CAST")
            return CameraStickerScannerViewModel(
                handle = handle,
                userDataCache = userDataCache,
                cameraPermissionResolver = cameraPermissionResolver,
            ) as T
        }
    }
}
