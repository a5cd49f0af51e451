/*
 * Switches a camera to the Wi-Fi network named in the navigation arguments and reports whether it
 * got there. On creation and on each refresh, it reads the camera's current network and asks the
 * repository to connect. It then polls until the camera appears on that SSID or is judged lost.
 * Progress goes out through the state flow, and the final outcome is sent through the events flow
 * as a ReconnectionState. If the camera started on a non-Wi-Fi network, the attempt pauses until
 * cableDisconnectedClicked is called.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.camera.wifi.CameraNetworkInfo
import app.camera.wifi.CameraWifiReconnectionRepository
import app.ext2.emitWhenActive
import app.ext2.tickerFlow
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.ServerOfflineError
import com.zentarix.sdk.network.data.v5.NetworkType
import com.zentarix.sdk.network.data.v5.WifiProtection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transformWhile
import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CameraReconnectingViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val serverId: String,
) : ViewModel(), KoinComponent {

    /**
     * Read once from the saved-state handle; its ssid, password and protectionType feed every
     * connect attempt and every SSID check.
     */
    private val wifiConnectionInfo: CameraReconnectingFragmentArgs = CameraReconnectingFragmentArgs.fromSavedStateHandle(savedStateHandle)

    private val networkRepository: CameraWifiReconnectionRepository by inject()

    private val cameraRepository: CamerasProvider by inject()

    /**
     * Has no replay, so a collector that subscribes after an outcome was sent does not receive it.
     */
    private val mutableEvents: MutableSharedFlow<ReconnectionState> = MutableSharedFlow()
    val events: SharedFlow<ReconnectionState> = mutableEvents.asSharedFlow()

    /**
     * Starts in Connecting for the target SSID, so the screen shows progress before the coroutine
     * in refresh runs.
     */
    private val mutableState: MutableStateFlow<CameraReconnectingUiState> = MutableStateFlow(
        CameraReconnectingUiState.Connecting(wifiConnectionInfo.ssid)
    )
    val state: StateFlow<CameraReconnectingUiState> = mutableState.asStateFlow()

    /**
     * Links the button to refresh. It has no replay or buffer, so a click made while refresh is
     * not waiting in first() is dropped.
     */
    private val cableDisconnectedEvents: MutableSharedFlow<Unit> = MutableSharedFlow()

    init {
        refresh()
    }

    /**
     * Maps the wizard's protection choice onto the SDK enum. The when is an exhaustive expression,
     * so a new ProtectionType will not compile until it is handled here.
     */
    private fun mapProtection(protectionType: ProtectionType): WifiProtection {
        return when (protectionType) {
            ProtectionType.Open -> WifiProtection.NONE
            ProtectionType.Wep -> WifiProtection.WEP
            ProtectionType.Wpa2 -> WifiProtection.WPA2
        }
    }

    /**
     * True only when the camera reports an active Wi-Fi link whose SSID equals the requested one;
     * a connection to another Wi-Fi network gives false.
     */
    private fun isConnectedToCameraNetwork(networkInfo: CameraNetworkInfo): Boolean =
        isWifiNetwork(networkInfo) && networkInfo.wifiSsid == wifiConnectionInfo.ssid

    /**
     * Kept separate from the SSID check so that a Wi-Fi link to some other network can still be
     * offered as fallbackSsid.
     */
    private fun isWifiNetwork(networkInfo: CameraNetworkInfo): Boolean =
        networkInfo.isConnected && networkInfo.networkType == NetworkType.WIFI

    fun cableDisconnectedClicked() {
        viewModelScope.launch {
            cableDisconnectedEvents.emit(Unit)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            mutableState.value = CameraReconnectingUiState.Connecting(wifiConnectionInfo.ssid)
            // Read before connecting because its networkType decides whether the cable step is
            // shown; a failure here ends the attempt in Error without asking the camera to
            // connect.
            val networkInfo = try {
                networkRepository.getCameraNetworkInfo(serverId)
            } catch (e: NetworkError) {
                mutableState.value = CameraReconnectingUiState.Error
                return@launch
            }

            try {
                networkRepository.connectToWifi(
                    serverId = serverId,
                    ssid = wifiConnectionInfo.ssid,
                    password = wifiConnectionInfo.password,
                    protection = wifiConnectionInfo.protectionType?.let(::mapProtection) ?: WifiProtection.NONE
                )
                // camera is not on Wi-Fi yet: wait until the cable is reported disconnected
                if (networkInfo.networkType != NetworkType.WIFI) {
                    mutableState.value = CameraReconnectingUiState.CableDisconnected
                    // Suspends until the next click; the state returns to Connecting only after
                    // that click arrives.
                    cableDisconnectedEvents.first()
                    mutableState.value = CameraReconnectingUiState.Connecting(wifiConnectionInfo.ssid)
                }
            } catch (e: ServerOfflineError) {
                // server already offline
                mutableEvents.emitWhenActive(ReconnectionState.CameraNotReconnected(isConnectionLost = true))
                return@launch
            } catch (e: NetworkError) {
                mutableState.value = CameraReconnectingUiState.Error
                return@launch
            }

            // Gives the camera time to switch networks before the first poll.
            delay(connectionCheckDelay)

            // Counts consecutive disconnected results and is reset by any connected result, even
            // one on the wrong SSID.
            var notConnectedCounter = 0

            // Holds the last poll result that got through, or null when every poll threw
            // NetworkError. mapNotNull drops failed polls, so they never reach the counter.
            val info: CameraNetworkInfo? = tickerFlow(
                period = reconnectDelay
            ).take(
                // polls every 5 seconds for at most 2 minutes
                MAX_RETRIES * 3
            ).mapNotNull {
                try {
                    networkRepository.getCameraNetworkInfo(serverId)
                } catch (_: NetworkError) {
                    null
                }
            }.transformWhile { data ->
                emit(data)
                if (data.isConnected) {
                    notConnectedCounter = 0
                } else {
                    notConnectedCounter++
                }
                // stop when connected to the camera network or after 3 disconnected results in a row
                !(isConnectedToCameraNetwork(data) || notConnectedCounter >= 3)
            }.lastOrNull()

            // load the server once more, errors are ignored
            try {
                cameraRepository.getServer(serverId)
            } catch (_: NetworkError) {
                // no op
            }

            // Example: polls giving connected on SSID X and then three disconnected results stop
            // at the third, so the outcome is CameraNotReconnected(isConnectionLost = true,
            // fallbackSsid = null). If all 24 polls instead ran out with the camera still on Wi-Fi
            // SSID X, the outcome would be isConnectionLost = false, fallbackSsid = X.
            val reconnectionState = if (info != null && isConnectedToCameraNetwork(info)) {
                ReconnectionState.FinishReconnectionFlow(wifiConnectionInfo.ssid)
            } else {
                ReconnectionState.CameraNotReconnected(
                    isConnectionLost = info == null || !info.isConnected,
                    fallbackSsid = if (info != null && isWifiNetwork(info)) {
                        info.wifiSsid
                    } else {
                        null
                    }
                )
            }
            mutableEvents.emitWhenActive(reconnectionState)
        }
    }

    /**
     * FinishReconnectionFlow carries the requested SSID. CameraNotReconnected marks lost contact
     * and may name another Wi-Fi SSID the camera is on.
     */
    sealed class ReconnectionState {
        data class FinishReconnectionFlow(val ssid: String) : ReconnectionState()
        data class CameraNotReconnected(
            val isConnectionLost: Boolean,
            val fallbackSsid: String? = null
        ) : ReconnectionState()
    }

    /**
     * Passes serverId, which is not among the saved-state arguments, into each view model it
     * creates; create ignores key and modelClass.
     */
    class Factory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val serverId: String,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T =
            CameraReconnectingViewModel(handle, serverId) as T
    }

    companion object {
        /**
         * Multiplied by 3 in refresh, giving 24 polls.
         */
        private const val MAX_RETRIES = 8
        /**
         * A one-off wait after connecting, whereas reconnectDelay is the ticker period between
         * polls.
         */
        private val connectionCheckDelay = 5.seconds
        private val reconnectDelay = 5.seconds
    }
}
