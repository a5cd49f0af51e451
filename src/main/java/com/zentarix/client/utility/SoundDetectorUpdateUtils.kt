/*
 * Saves a camera's sound detector settings in a coroutine tied to the given lifecycle, reporting
 * Prepared, then Succeeded or Failed, to the listener. Cameras without the cloud config feature
 * get separate plugin calls plus an optional unmute running in parallel. Cameras with cloud config
 * get one merged config patch instead. Turning the detector on also turns the microphone on when
 * the camera can mute sound and sound is currently off.
 */
package com.zentarix.client.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.data.v5.SoundDetectorSensitivity
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.data.v5.hasMuteSoundFeature
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.service.v5.Api5Service
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun saveSoundDetectorSettings(
    lifecycle: Lifecycle,
    camera: Camera,
    api5Service: Api5Service,
    soundDetectorEnabled: Boolean,
    sensitivity: Int,
    listener: (NetworkCallState<Void>) -> Unit
) {
    lifecycle.coroutineScope.launch {
        listener(NetworkCallState.Prepared(null))

        val soundDetectorCloudSupport = camera.hasCloudConfigFeature
        // True when sound is currently off: either a cloud microphone config reports disabled, or
        // the camera's isSoundEnabled flag is false; a missing cloud value gives false.
        val soundWasEnabled =
            if (camera.hasCloudConfigFeature) {
                camera.microphoneConfig.microphoneEnabledConfig?.isEnabled == false
            } else {
                !camera.isSoundEnabled
            }

        val isUnmuteRequired =
            soundDetectorEnabled && camera.hasMuteSoundFeature && soundWasEnabled

        if (!soundDetectorCloudSupport) {
            // Counts the requests still running: the plugin update and, if needed, the unmute
            val countDown = AtomicInteger(if (isUnmuteRequired) 2 else 1)
            var unmuteError: NetworkError? = null

            if (isUnmuteRequired) {
                // Runs as a child of the outer coroutine, concurrently with the plugin call below;
                // a failure is stored instead of thrown, so the plugin update still completes.
                launch {
                    try {
                        api5Service.setCameraMicrophoneSoundEnabled(
                            camera.id,
                            true
                        ).executeAsync()
                    } catch (exception: NetworkError) {
                        unmuteError = exception
                    }
                    countDown.decrementAndGet()
                }
            }
            try {
                if (soundDetectorEnabled) {
                    api5Service.updateSoundDetectorPlugin(
                        camera.id,
                        SoundDetector(
                            true,
                            SoundDetectorSensitivity.Companion.fromInt(sensitivity)
                        )
                    ).executeAsync()
                } else {
                    api5Service.disableSoundDetectorPlugin(camera.id).executeAsync()
                }
                countDown.decrementAndGet()

                // Polls every 16 ms until the unmute child also finishes; e.g. with an unmute the
                // counter goes 2, then 1 after the plugin call, then 0.
                while (countDown.get() != 0) {
                    delay(16)
                }

                val error = unmuteError
                // An unmute failure is reported as Failed even though the plugin update itself
                // succeeded.
                if (error != null) {
                    listener(NetworkCallState.Failed(null, error))
                } else {
                    listener(NetworkCallState.Succeeded(null, null))
                }
            } catch (exception: NetworkError) {
                // A plugin failure is reported at once, without waiting for the unmute child.
                listener(NetworkCallState.Failed(null, exception))
            }
        } else {
            // Copied into a HashMap so more patches can be added; later putAll calls overwrite any
            // matching keys.
            val patch = HashMap(
                SoundDetectorConfigMapper.createSoundDetectorEnabledPatch(
                    soundDetectorEnabled
                )
            )
            if (isUnmuteRequired) {
                patch.putAll(MicrophoneConfigMapper.createMicrophoneEnabledPatch(true))
            }
            // Sensitivity is sent as the raw int even when disabling, unlike the plugin path,
            // which converts it with fromInt.
            patch.putAll(
                SoundDetectorConfigMapper.createSoundDetectorSensitivityPatch(
                    sensitivity
                )
            )
            try {
                api5Service.updateCameraConfig(
                    camera.id,
                    patch,
                    1_000,
                    4_000,
                )
                listener(NetworkCallState.Succeeded(null, null))
            } catch (exception: NetworkError) {
                exception.printStackTrace()
                listener(NetworkCallState.Failed(null, exception))
            }
        }
    }
}
