/*
 * Loads the Wi-Fi networks a camera can see for one server and turns the user's choice into
 * reconnection requests. refresh runs on construction and on demand. It moves the state to
 * loading, fetches access points from the injected repository, drops entries without an SSID,
 * keeps one per SSID, orders them strongest first and maps them to UI items. Open networks emit a
 * request right away; secured ones go through the password form, and manual entries come from the
 * add-network dialog. Every request goes out on one SharedFlow.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.camera.wifi.CameraWifiReconnectionRepository
import com.zentarix.client.ui.wizard.methods.wireless.AccessPointUiState
import com.zentarix.client.ui.wizard.methods.wireless.WirelessMethodViewModel
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.data.v5.WifiProtection
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChooseNetworkViewModel(
    private val serverId: String,
    cameraModelId: String?
) : WirelessMethodViewModel(cameraModelId), KoinComponent {
    private val networkApi: CameraWifiReconnectionRepository by inject()

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event emitted while nobody collects is lost.
     */
    private val selectionEventChannel = MutableSharedFlow<ConnectionRequest>()
    val selectionEvents: SharedFlow<ConnectionRequest> = selectionEventChannel.asSharedFlow()

    private val mutableNetworksState =
        MutableStateFlow<ChooseNetworkUiState>(ChooseNetworkUiState.LoadingState)
    val networks: StateFlow<ChooseNetworkUiState> = mutableNetworksState.asStateFlow()

    init {
        refresh()
    }

    /**
     * Update list of the access points.
     */
    fun refresh() {
        // Each call starts its own coroutine and earlier ones are not cancelled, so the refresh
        // that finishes last decides the state.
        viewModelScope.launch {
            mutableNetworksState.value = ChooseNetworkUiState.LoadingState
            try {
                // distinctBy runs before sorting, so the entry kept for a repeated SSID is the
                // first one in repository order, not necessarily the strongest.
                val networks = networkApi
                    .getCameraWifiNetworks(serverId)
                    .filterNot { it.ssid.isNullOrEmpty() }
                    .distinctBy { it.ssid }
                    .sortedWith(SignalStrengthComparator())
                    .map {
                        AccessPointUiState(
                            ssid = it.ssid!!,
                            isSecure = it.protection != WifiProtection.NONE,
                            signalLevel = calculateSignalLevel(it.signal ?: NO_SIGNAL)
                        )
                    }
                if (networks.isEmpty()) {
                    mutableNetworksState.value = ChooseNetworkUiState.UnavailableState.NoAccessPointsState
                } else {
                    mutableNetworksState.value = ChooseNetworkUiState.Success(networks)
                }
            } catch (error: NetworkError) {
                // Only NetworkError is caught and it shows the same state as an empty result; any
                // other exception propagates.
                mutableNetworksState.value = ChooseNetworkUiState.UnavailableState.NoAccessPointsState
            }
        }
    }

    /**
     * Called when user selects a network.
     *
     * @param ssid Identifier of target network.
     * @param isSecured Indicates whether the network is secured or not.
     */
    fun accessPointSelected(ssid: String, isSecured: Boolean) {
        if (!isSecured) {
            viewModelScope.launch {
                // Open networks are sent with an empty password.
                selectionEventChannel.emit(ConnectionRequest.CameraReconnecting(ssid, ""))
            }
        } else {
            // show password form view

            showPasswordForm(ssid)
        }
    }

    /**
     * Called when the enter password dialog is confirmed.
     */
    override fun connectToNetwork(ssid: String) {
        viewModelScope.launch {
            // If no password form state exists, nothing is emitted, but the form is still hidden
            // below.
            passwordForm.value?.let { passwordFromState ->
                selectionEventChannel.emit(
                    ConnectionRequest.CameraReconnecting(ssid, passwordFromState.password)
                )
            }
            // Runs after emit returns, so the form stays visible until collectors have received
            // the request.
            hidePasswordForm()
        }
    }

    override fun onNetworkDialogConfirmed() {
        viewModelScope.launch {
            // Unlike list selections, this request carries the protection type chosen in the
            // dialog.
            addNetworkState.value?.let { addNetworkFormState ->
                selectionEventChannel.emit(
                    ConnectionRequest.CameraReconnecting(
                        ssid = addNetworkFormState.ssid,
                        password = addNetworkFormState.password,
                        protectionType = addNetworkFormState.protectionType
                    )
                )
            }
            hideAddNetworkDialog()
        }
    }

    /**
     * Retrying opens the manual add-network dialog rather than reloading the list.
     */
    fun retry() {
        showAddNetworkDialog()
    }

    class Factory(
        private val serverId: String,
        private val cameraModelId: String?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory always builds ChooseNetworkViewModel whatever
            // class is requested.
            return ChooseNetworkViewModel(serverId, cameraModelId) as T
        }
    }

    sealed class ConnectionRequest {
        data class CameraReconnecting(
            val ssid: String,
            val password: String,
            val protectionType: ProtectionType? = null
        ) : ConnectionRequest()
    }

    companion object {
        /** Signal of an access point the camera reports without one: the weakest level. */
        private const val NO_SIGNAL = -100

        /**
         * Get required wifi strength level for given [signal] strength level.
         */
        private fun calculateSignalLevel(signal: Int): Int {
            // For example, -60 gives 40 × SIGNAL_LEVEL_COUNT / 100 before clamping.
            val minRssi = -100
            val maxRssi = 0

            // With a SIGNAL_LEVEL_COUNT of 5, -30 gives 3 and -70 gives 1, because integer
            // division truncates 3.5 and 1.5. A signal nearer 0 therefore yields a higher level.
            // Readings below -100 come out negative and are clamped to 0.
            return ((signal - minRssi) * WirelessMethodViewModel.SIGNAL_LEVEL_COUNT / (maxRssi - minRssi))
                .coerceIn(0, WirelessMethodViewModel.SIGNAL_LEVEL_COUNT - 1)
        }
    }

    /**
     * Orders by descending signal, for example -40 before -70. A missing signal counts as -100, so
     * those entries sort last alongside real -100 readings.
     */
    private class SignalStrengthComparator : Comparator<WifiAccessPoint> {
        override fun compare(o1: WifiAccessPoint, o2: WifiAccessPoint): Int =
            (o2.signal ?: NO_SIGNAL).compareTo(o1.signal ?: NO_SIGNAL)
    }
}
