package com.zentarix.client.utility

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.cameraconfig.LedConfigMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.launch

/**
 * The call runs in the owner's lifecycleScope and is cancelled with it. The listener gets
 * Prepared, then Succeeded or Failed.
 */
fun updateCameraLedMode(
    lifecycle: LifecycleOwner,
    apiService: Api5Service,
    camera: Camera,
    isOn: Boolean,
    listener: (NetworkCallState<Unit>) -> Unit
) {
    lifecycle.lifecycleScope.launch {
        try {
            listener(NetworkCallState.Prepared())

            // Cameras with the cloud config feature get a config patch with short timeouts (1 s
            // connect, 4 s read). Other cameras use the LED plugin endpoint.
            if (camera.hasCloudConfigFeature) {
                val body = LedConfigMapper.createEnablePatch(isOn)
                apiService.updateCameraConfig(
                    cameraId = camera.id,
                    body = body,
                    connectTimeoutMillis = 1_000,
                    readTimeoutMillis = 4_000
                )
            } else {
                val led = if (isOn) Led.ON else Led.OFF
                apiService.updateLedPlugin(
                    cameraId = camera.id,
                    led = led
                ).executeAsync()
            }

            listener(NetworkCallState.Succeeded(null, Unit))
        } catch (e: NetworkError) {
            listener(NetworkCallState.Failed(errorData = e))
        }
    }
}
