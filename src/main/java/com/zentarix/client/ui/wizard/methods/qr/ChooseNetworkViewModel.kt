/*
 * Lists nearby Wi-Fi networks for the QR setup method and emits a ShowQrCode event with the chosen
 * SSID and password. refresh() checks the location permission and the Wi-Fi and location settings,
 * then reads scan results into a Success or Failure value in state. A broadcast receiver is
 * registered while mutableState.isActive reports true and unregistered when it turns false, and it
 * retries refresh() only from a Failure. The password form and the add-network dialog come from
 * WirelessMethodViewModel, and confirming either of them emits the event.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.ext.hasPermission
import app.ext2.isActive
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.methods.wireless.AccessPointUiState
import com.zentarix.client.ui.wizard.methods.wireless.AddNetworkDialogUiState
import com.zentarix.client.ui.wizard.methods.wireless.EnterPasswordDialogUiState
import com.zentarix.client.ui.wizard.methods.wireless.WirelessMethodViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ChooseNetworkViewModel(
    private val application: Application,
    private val modelInfo: CameraModelInfo
) : WirelessMethodViewModel(modelInfo.modelId) {

    /**
     * checkNotNull throws IllegalStateException while the view model is being built if the device
     * has no such service.
     */
    private val wifiManager: WifiManager =
        checkNotNull(ContextCompat.getSystemService(application, WifiManager::class.java)) {
            "${WifiManager::class.java.canonicalName} is not a supported system service."
        }
    private val locationManager: LocationManager =
        checkNotNull(ContextCompat.getSystemService(application, LocationManager::class.java)) {
            "${LocationManager::class.java.canonicalName} is not a supported system service."
        }

    /**
     * With no replay or buffer, emit suspends until each current collector takes the event, and an
     * event emitted while nothing collects is not kept.
     */
    private val mutableEvents = MutableSharedFlow<QrCodeEvent>()

    val uiEvents = mutableEvents.asSharedFlow()

    private val mutableState = MutableStateFlow<QrMethodState>(QrMethodState.Idle)

    val state = mutableState.asStateFlow()

    private val wifiStateReceiver: BroadcastReceiver

    /**
     * Any of these broadcasts reaches the receiver, but it acts only while state holds a Failure.
     */
    private val intentFilter = IntentFilter().apply {
        addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
    }

    init {
        refresh()

        // The initial inactive phase is skipped so the receiver is never unregistered before it was registered.
        mutableState
            .isActive
            .dropWhile { !it }
            .onEach { isActive ->
                if (isActive) {
                    registerWifiReceiver()
                } else {
                    unregisterWifiReceiver()
                }
            }
            .launchIn(viewModelScope)
        wifiStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A Success list is not rebuilt when new scan results arrive; only a failed state
                // is retried.
                if (state.value is QrMethodState.Failure) {
                    refresh()
                }
            }
        }
    }

    private fun registerWifiReceiver() {
        application.registerReceiver(wifiStateReceiver, intentFilter)
        // Settings may have changed while the receiver was unregistered, so a failed state is
        // rechecked right after registering.
        if (state.value is QrMethodState.Failure) {
            refresh()
        }
    }

    override fun connectToNetwork(ssid: String) {
        viewModelScope.launch {
            // If the password form is null, no event is sent, but the form is still hidden.
            passwordForm.value?.let { form ->
                mutableEvents.emit(QrCodeEvent.ShowQrCode(ssid, form.password))
            }
            hidePasswordForm()
        }
    }

    override fun onNetworkDialogConfirmed() {
        viewModelScope.launch {
            addNetworkState.value?.let { form ->
                mutableEvents.emit(QrCodeEvent.ShowQrCode(form.ssid, form.password))
            }
            hideAddNetworkDialog()
        }
    }

    private fun unregisterWifiReceiver() {
        application.unregisterReceiver(wifiStateReceiver)
    }

    fun accessPointSelected(ssid: String, secure: Boolean) {
        if (secure) {
            showPasswordForm(ssid)
        } else {
            viewModelScope.launch {
                // An open network gets an empty password in the QR code.
                mutableEvents.emit(QrCodeEvent.ShowQrCode(ssid, ""))
            }
        }
    }

    fun onPermissionsResult(permissions: List<String>) {
        // Only a result list that contains fine location starts a new scan read, so coarse
        // location alone does nothing here.
        if (Manifest.permission.ACCESS_FINE_LOCATION in permissions) {
            refresh()
        }
    }

    fun retry() {
        // Retrying opens the add-network dialog so the user can type a network by hand; it does
        // not read the scan results again.
        showAddNetworkDialog()
    }

    @SuppressLint("MissingPermission")
    fun refresh() {
        viewModelScope.launch {
            // A Failure is cleared to Idle before the checks, while a Success stays visible until
            // it is replaced below.
            if (state.value is QrMethodState.Failure) {
                mutableState.value = QrMethodState.Idle
            }

            if (!application.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Both fine and coarse location are requested together, although only fine
                // location is checked above.
                mutableState.value =
                    QrMethodState.Failure.PermissionsNotGranted(
                        listOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    )
                return@launch
            }

            val isWifiEnabled = wifiManager.isWifiEnabled
            val isLocationEnabled = LocationManagerCompat.isLocationEnabled(locationManager)
            // For example, Wi-Fi on and location off gives SettingsNotEnabled(true, false), so the
            // UI can tell which setting is off.
            if (!isWifiEnabled || !isLocationEnabled) {
                mutableState.value = QrMethodState.Failure.SettingsNotEnabled(isWifiEnabled, isLocationEnabled)
                return@launch
            }

            // WifiManager returns the results of its latest scan; this code does not start a new
            // scan.
            val scanResults = wifiManager.scanResults

            // Example: scan entries A at -70, an empty SSID, A at -40 and B at -60 become A at -70
            // and B at -60 after filtering and distinctBy, which keeps the first entry for each
            // SSID. Sorting then orders them B, A.
            val accessPoints = scanResults
                .filterNot { it.SSID.isNullOrEmpty() }
                .distinctBy { it.SSID }
                .sortedByDescending { it.level }
                .map { rawAp ->
                    val ssid = rawAp.SSID
                    // Any capabilities string containing WPA (WPA2 included) or WEP counts as
                    // secure; all others are treated as open.
                    val isSecure =
                        rawAp.capabilities.contains("WPA") || rawAp.capabilities.contains("WEP")
                    val signalLevel = rawAp.level
                    AccessPointUiState(
                        ssid = ssid,
                        isSecure = isSecure,
                        signalLevel = WifiManager.calculateSignalLevel(signalLevel, SIGNAL_LEVEL_COUNT)
                    )
                }

            if (accessPoints.isEmpty()) {
                // An empty scan after all checks have passed is reported as Cancelled, and the
                // receiver can then retry it on later broadcasts.
                mutableState.value = QrMethodState.Failure.Cancelled
            } else {
                mutableState.value = QrMethodState.Success(
                    accessPoints = accessPoints,
                    is5ghzWifiSupported = modelInfo.is5ghzWifiAvailable
                )
            }
        }
    }

    /**
     * The only event is ShowQrCode, so a when over QrCodeEvent needs just that branch.
     */
    sealed class QrCodeEvent {
        data class ShowQrCode(val ssid: String, val password: String) : QrCodeEvent()
    }

    class ViewModelFactory(
        private val application: Application,
        private val modelInfo: CameraModelInfo
    ) : ViewModelProvider.Factory {

        /**
         * The factory ignores modelClass and always builds this class, so asking it for any other
         * type fails at the cast.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChooseNetworkViewModel(application, modelInfo) as T
    }
}
