/*
 * Converts between the settings screen's IrLedMode and the two SDK forms, IrLed and
 * NighVisionMode, and pushes a chosen mode to a camera. Each mapper is an exhaustive one-to-one
 * when over three values, so adding a constant to any of these enums forces a matching branch.
 * updateCameraIrLedMode launches on the given scope and reports Prepared. It then sends the mode
 * either as a night vision config patch or through the IR LED plugin call, and finally reports
 * Succeeded or Failed.
 */
package com.zentarix.client.utility

import com.zentarix.client.ui.IrLedSettingsController.IrLedMode
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.cameraconfig.NighVisionMode
import com.zentarix.sdk.network.data.v5.cameraconfig.NightVisionMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun IrLedMode.toIrLed(): IrLed {
    return when (this) {
        IrLedMode.OFF -> IrLed.OFF
        IrLedMode.ON -> IrLed.ON
        IrLedMode.AUTO -> IrLed.AUTO
    }
}

fun IrLed.toSettingsMode(): IrLedMode {
    return when (this) {
        IrLed.OFF -> IrLedMode.OFF
        IrLed.ON -> IrLedMode.ON
        IrLed.AUTO -> IrLedMode.AUTO
    }
}

fun NighVisionMode.toSettingsMode(): IrLedMode {
    return when (this) {
        NighVisionMode.OFF -> IrLedMode.OFF
        NighVisionMode.ON -> IrLedMode.ON
        NighVisionMode.AUTO -> IrLedMode.AUTO
    }
}

fun IrLedMode.toNightVisionMode(): NighVisionMode {
    return when (this) {
        IrLedMode.OFF -> NighVisionMode.OFF
        IrLedMode.ON -> NighVisionMode.ON
        IrLedMode.AUTO -> NighVisionMode.AUTO
    }
}

/**
 * Updates the camera IR LED mode.
 * Uses the cloud config feature to determine whether to use updateCameraConfig
 * or updateIrLedPlugin.
 *
 * The update runs on [scope]; [listener] receives the prepared, succeeded or failed state.
 */
fun updateCameraIrLedMode(
    scope: CoroutineScope,
    apiService: Api5Service,
    camera: Camera,
    newMode: IrLedMode,
    listener: (NetworkCallState<Unit>) -> Unit
) {
    // The function returns at once, and every listener call runs inside this coroutine, so
    // cancelling the scope also cancels the update.
    scope.launch {
        try {
            listener(NetworkCallState.Prepared(null))

            // Cameras with the cloud config feature receive a config patch, and all others fall
            // back to the plugin endpoint with the IrLed value.
            if (camera.hasCloudConfigFeature) {
                val nightVisionPatch = NightVisionMapper.createNightVisionPatch(newMode.toNightVisionMode())
                apiService.updateCameraConfig(
                    camera.id,
                    nightVisionPatch,
                    1000L,
                    4000L
                )
            } else {
                apiService.updateIrLedPlugin(camera.id, newMode.toIrLed()).executeAsync()
            }

            // Reached only when the chosen call returns without throwing.
            listener(NetworkCallState.Succeeded(null, Unit))
        } catch (error: NetworkError) {
            listener(NetworkCallState.Failed(null, error))
        } catch (error: IllegalStateException) {
            // An IllegalStateException is reported as a failure with no error object, and any
            // other exception type is not caught here and propagates to the scope.
            listener(NetworkCallState.Failed(null, null))
        }
    }
}
