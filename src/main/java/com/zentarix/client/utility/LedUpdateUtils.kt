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
            listener(NetworkCallState.Prepared(null))

            // Cameras with the cloud config feature get a config patch, and the call waits until the
            // camera has taken it (checked after 1 s, then at most every 4 s). Other cameras use
            // the LED plugin endpoint.
            if (camera.hasCloudConfigFeature) {
                val body = LedConfigMapper.createEnablePatch(isOn)
                apiService.updateCameraConfig(camera.id, body, 1_000, 4_000)
            } else {
                val led = if (isOn) Led.ON else Led.OFF
                apiService.updateLedPlugin(
                    cameraId = camera.id,
                    led = led
                ).executeAsync()
            }

            listener(NetworkCallState.Succeeded(null, Unit))
        } catch (e: NetworkError) {
            listener(NetworkCallState.Failed(null, e))
        }
    }
}
