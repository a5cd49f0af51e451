/*
 * Runs the vendor-selection steps of a setup wizard. The current route lives in `state`, one-off
 * navigation targets go out on `events`, and progress of the vendor fetch goes out on
 * `loadingState`. Click handlers look up vendors and models in the repository's caches and emit
 * either a `VendorRoute` or a `WizardStep`, so collectors of `events` must tell the two apart.
 * Setting the route to `LoadingVendorsRoute` starts `loadVendors`, which fetches the embedded
 * vendors and moves `loadingState` to Error on a network failure.
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.client.ui.wizard.data.createCameraModel
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.ui.wizard.vendors.loading.UiState
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import vendors.VendorRepository

/**
 * Non-empty, so `fallbackStep` resolves to a Browser step that opens this address.
 */
private const val SHOP_URL = "https://shop.example/collections/all"

class VendorsViewModel : ViewModel(), KoinComponent {

    private val repository: VendorRepository by inject()

    private val _state = MutableStateFlow<VendorRoute?>(null)
    val state: StateFlow<VendorRoute?> = _state.asStateFlow()
    /**
     * With no replay or buffer, an emit waits until every current collector has received it, and
     * an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<Any>()
    val events: SharedFlow<Any> = _events.asSharedFlow()
    private val _loadingState = MutableStateFlow<UiState>(UiState.Loading)
    val loadingState: StateFlow<UiState> = _loadingState.asStateFlow()

    /**
     * Chosen once at construction, this single step is emitted by every "not found" click and by
     * every failed lookup below.
     */
    private val fallbackStep: WizardStep =
        if (SHOP_URL.isNotEmpty()) {
            WizardStep.Browser(SHOP_URL.toUri())
        } else {
            WizardStep.CloseStep
        }

    init {
        viewModelScope.launch {
            // StateFlow skips values equal to the current one, so setting `LoadingVendorsRoute`
            // again while it is already the route does not reload; a retry has to call
            // `loadVendors` directly.
            state.filter { it is VendorRoute.LoadingVendorsRoute }.collect { loadVendors() }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is already cancelled at this point
        viewModelScope.launch(NonCancellable) {
            // `NonCancellable` lets this coroutine run despite the cancelled scope, so the
            // generic-vendor cache is cleared when the model goes away.
            repository.clearGenericVendors()
        }
    }

    fun setState(destination: VendorRoute) {
        _state.value = destination
    }

    fun allVendorsClicked() {
        viewModelScope.launch {
            _events.emit(VendorRoute.AllVendorsRoute)
        }
    }

    fun scanQrClicked() {
        viewModelScope.launch {
            _events.emit(WizardStep.DoneStep)
        }
    }

    fun addWebCameraClicked() {
        viewModelScope.launch {
            _events.emit(fallbackStep)
        }
    }

    fun searchClicked() {
        viewModelScope.launch {
            // Only a `DeviceModels` route carries a vendor, so a search started from any other
            // route has no vendor scope.
            val vendorId: String? = when (val route = _state.value) {
                is VendorRoute.DeviceModels -> route.vendorId
                else -> null
            }
            _events.emit(VendorRoute.Search(vendorId))
        }
    }

    fun vendorNotFoundClicked() {
        viewModelScope.launch {
            _events.emit(fallbackStep)
        }
    }

    fun deviceModelNotFoundClicked() {
        viewModelScope.launch {
            _events.emit(fallbackStep)
        }
    }

    fun openInstructionClicked() {
        viewModelScope.launch {
            _events.emit(fallbackStep)
        }
    }

    fun selectEmbeddedVendor(vendorId: String) {
        viewModelScope.launch {
            val embeddedVendor = repository.findCachedEmbeddedVendor(vendorId)

            // Only the embedded cache is checked here; a vendor that is missing there, or present
            // with an empty model list, leads to the fallback step.
            if (embeddedVendor == null || embeddedVendor.models.isEmpty()) {
                _events.emit(fallbackStep)
            } else {
                _events.emit(VendorRoute.DeviceModels(vendorId, isEmbeddedOnly = true))
            }
        }
    }

    fun selectVendor(vendorId: String) {
        viewModelScope.launch {
            val embeddedVendor = repository.findCachedEmbeddedVendor(vendorId)
            val genericVendor = repository.findCachedGenericVendor(vendorId)

            // `&&` binds tighter than `||`. A cached generic vendor is enough on its own, while an
            // embedded vendor counts only if it has at least one model.
            if (embeddedVendor != null && embeddedVendor.models.isNotEmpty() ||
                genericVendor != null
            ) {
                _events.emit(VendorRoute.DeviceModels(vendorId))
            } else {
                _events.emit(fallbackStep)
            }
        }
    }

    fun selectDeviceModel(vendorId: String, modelId: String, modelAlias: String) {
        viewModelScope.launch {
            val cachedVendor = repository.findCachedEmbeddedVendor(vendorId)
            // Models are searched only in the embedded cache, so a model known only through a
            // generic vendor goes to the fallback step.
            val model = cachedVendor?.models?.find { it.id == modelId }

            if (cachedVendor == null || model == null) {
                _events.emit(fallbackStep)
            } else {
                val qrCode =
                    if (AttachmentMethodType.QR_CODE in model.attachmentMethods) {
                        WirelessCameraConnectionType.QrCode
                    } else {
                        null
                    }
                // When a model lists both methods, the serial number wins over the MAC address.
                val wired =
                    if (AttachmentMethodType.SERIAL_NUMBER in model.attachmentMethods) {
                        WiredCameraConnectionType.SerialNumber
                    } else if (AttachmentMethodType.MAC_ADDRESS in model.attachmentMethods) {
                        WiredCameraConnectionType.MacAddress
                    } else {
                        null
                    }

                // A summary is built only when at least one connection type is available.
                if (qrCode == null &&
                    wired == null
                ) {
                    _events.emit(fallbackStep)
                } else {
                    _events.emit(
                        WizardStep.CameraModelSummary(
                            modelInfo = createCameraModel(cachedVendor, model, modelAlias),
                            wirelessCameraConnectionType = qrCode,
                            wiredCameraConnectionType = wired
                        )
                    )
                }
            }
        }
    }

    fun loadVendors() {
        viewModelScope.launch {
            // Only an earlier Error is reset. A successful load leaves `loadingState` unchanged,
            // and its outcome is reported through `events`.
            if (_loadingState.value is UiState.Error) {
                _loadingState.value = UiState.Loading
            }

            try {
                val embeddedVendors = repository.getEmbeddedVendors()
                // `singleOrNull` gives null for both an empty list and a list of two or more, so
                // both cases open the vendor list. Exactly one vendor skips the list and goes
                // straight to its models.
                val onlyOneVendor = embeddedVendors.singleOrNull()
                if (onlyOneVendor != null) {
                    _events.emit(
                        VendorRoute.DeviceModels(
                            vendorId = onlyOneVendor.id,
                            isEmbeddedOnly = true
                        )
                    )
                } else {
                    _events.emit(VendorRoute.EmbeddedVendorsRoute)
                }
            } catch (ex: NetworkError) {
                _loadingState.value = UiState.Error
            }
        }
    }
}
