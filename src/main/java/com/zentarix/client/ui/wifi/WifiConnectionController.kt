package com.zentarix.client.ui.wifi

import app.camera.wifi.CameraNetworkInfo
import app.camera.wifi.CameraWifiReconnectionRepository
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.NetworkType
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Moves a camera (its server) onto a Wi-Fi network. The listener sees each stage as a call:
 * PREPARED when it starts, then SUCCEEDED or FAILED (a camera that doesn't come back on the
 * network in time fails with a TimeoutException).
 * - connectWifi: from one Wi-Fi network to another; succeeds once the camera is on the new one.
 * - switchToWifi: the camera, still on its cable, is given the network; succeeds once it has it.
 * - completeSwitchToWifi: after the cable is unplugged; succeeds once the camera is on the network.
 */
class WifiConnectionController(
    private val serverId: String,
    private val cameraName: String?,
    private val ssid: String,
    private val password: String?,
    private val wizardId: String,
) : KoinComponent {

    private val repository: CameraWifiReconnectionRepository by inject()
    private val logger: Logger by inject()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun connectWifi(listener: CallStatusListener<Void>) {
        run(listener) {
            sendNetwork()
            awaitCameraOnNetwork()
        }
    }

    fun switchToWifi(listener: CallStatusListener<Void>) {
        run(listener) { sendNetwork() }
    }

    fun completeSwitchToWifi(listener: CallStatusListener<Void>) {
        run(listener) { awaitCameraOnNetwork() }
    }

    /** Stops what is running; the listener hears nothing more. */
    fun release() {
        scope.cancel()
    }

    private fun run(listener: CallStatusListener<Void>, stage: suspend () -> Unit) {
        scope.launch {
            listener.onChanged(null, CallStatus.PREPARED, null, null)
            try {
                stage()
                listener.onChanged(null, CallStatus.SUCCEEDED, null, null)
            } catch (e: NetworkError) {
                listener.onChanged(null, CallStatus.FAILED, null, e)
            } catch (e: TimeoutException) {
                listener.onChanged(null, CallStatus.FAILED, null, ExceptionError(e))
            }
        }
    }

    private suspend fun sendNetwork() {
        logger.debug("wizard $wizardId: camera $cameraName to Wi-Fi $ssid")
        checkNotNull(createZentarixNetworkSdk().api5Service)
            .connectServerToWifi(serverId, ssid, password, null)
            .executeAsync()
    }

    /** Polls the camera every 5 s, at most 24 times, until it is connected over Wi-Fi to [ssid]. */
    private suspend fun awaitCameraOnNetwork() {
        repeat(MAX_POLLS) {
            delay(POLL_INTERVAL_MS)
            val info: CameraNetworkInfo? = try {
                repository.getCameraNetworkInfo(serverId)
            } catch (e: NetworkError) {
                null
            }
            if (info != null && info.isConnected && info.networkType == NetworkType.WIFI && info.wifiSsid == ssid) {
                return
            }
        }
        throw TimeoutException("The camera did not join $ssid")
    }

    private companion object {
        const val MAX_POLLS = 24
        const val POLL_INTERVAL_MS = 5000L
    }
}
