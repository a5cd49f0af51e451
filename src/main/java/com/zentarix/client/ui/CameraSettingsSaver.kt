/*
 * Saves pending microphone mute and sensitivity changes for a camera, wrapping the network calls
 * in confirmation, progress and error dialogs. saveCameraSettingsWithUi returns early when nothing
 * changed, reads the current camera from the feed, and passes control to launchSaveSettings, which
 * runs in the activity's lifecycle scope. There, sensitivity changes go either into one config
 * patch or to a plugin endpoint, depending on whether the camera has the cloud config feature,
 * while the mute change is sent concurrently. When both requests finish, the progress dialog
 * closes and onSuccess runs. On a NetworkError, the retry button re-enters
 * saveCameraSettingsWithUi with the same values.
 */
@file:JvmName("CameraSettingsSaver")

package com.zentarix.client.ui

import androidx.lifecycle.lifecycleScope
import app.ui.common.AsyncLiveData
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.client.utility.setMessageRes
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.data.v5.hasSoundDetectorFeature
import dialog.AlertDialogBuilder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.concurrent.TimeUnit

fun saveCameraSettingsWithUi(
    baseActivity: BaseActivity,
    cameraFeed: AsyncLiveData<Camera>,
    micMuteToSave: Boolean?,
    sensitivityToSave: Int?,
    onSuccess: () -> Unit,
) {
    // With both values null there is nothing to send, so onSuccess runs at once with no dialog or
    // request.
    if (micMuteToSave == null && sensitivityToSave == null) {
        onSuccess()
        return
    }

    // The feed must already hold a loaded camera when this is called.
    val camera = cameraFeed.liveData.value!!
    val hasSoundDetectorFeature = camera.hasSoundDetectorFeature

    // Muting the microphone needs the user's confirmation first
    if (micMuteToSave == true) {
        val b = AlertDialogBuilder(baseActivity)
        b.setTitle(android.R.string.dialog_alert_title)
        b.setMessage(R.string.microphone_disabled_will_stop_sound_monitoring)
        // Only OK starts the save. If the dialog is closed any other way, nothing is saved and
        // onSuccess is not called.
        b.setPositiveButton(android.R.string.ok) { _, _ ->
            launchSaveSettings(
                baseActivity,
                camera,
                sensitivityToSave,
                micMuteToSave,
                hasSoundDetectorFeature,
                onSuccess,
                cameraFeed
            )
        }
        b.show()
    } else {
        launchSaveSettings(
            baseActivity,
            camera,
            sensitivityToSave,
            micMuteToSave,
            hasSoundDetectorFeature,
            onSuccess,
            cameraFeed
        )
    }
}

private fun launchSaveSettings(
    activity: BaseActivity,
    camera: Camera,
    sensitivity: Int?,
    micMute: Boolean?,
    hasSoundDetector: Boolean,
    onSuccess: () -> Unit,
    cameraFeed: AsyncLiveData<Camera>,
) {
    // Because this is tied to the activity's lifecycle, the requests are cancelled if the activity
    // is destroyed.
    activity.lifecycleScope.launch {
        val pd = AlertDialogBuilder(activity).apply {
            setMessageRes(R.string.loading)
            // Cancelling the progress dialog aborts the whole save
            setNegativeButton(R.string.settings_config_cancel_btn) { _, _ -> cancel() }
            setCancelable(false)
        }.show()

        val api5Service = createZentarixNetworkSdk().api5Service!!
        try {
            // coroutineScope makes a failure in either async request cancel the other and rethrow
            // here, so the NetworkError catch below handles it.
            coroutineScope {
                val hasCloudConfigFeature = camera.hasCloudConfigFeature
                var sensitivityRequest: Deferred<*>? = null
                if (hasCloudConfigFeature) {
                    val config = HashMap<String, Any?>()
                    sensitivity?.let {
                        config.putAll(
                            MicrophoneConfigMapper.createMicrophoneSensitivityPatch(it)
                        )
                    }
                    // Muting also switches the sound detector off in the same patch, but only on
                    // cameras with that feature. For example, sensitivity 5 plus mute true on such
                    // a camera yields one patch holding both entries.
                    if (micMute == true && hasSoundDetector) {
                        config.putAll(
                            SoundDetectorConfigMapper.createSoundDetectorEnabledPatch(false)
                        )
                    }
                    // For example, a mute-only change on a camera without a sound detector leaves
                    // config empty, so no config request is sent.
                    if (config.isNotEmpty()) {
                        sensitivityRequest = async {
                            api5Service.updateCameraConfig(
                                camera.id,
                                config,
                                TimeUnit.SECONDS.toMillis(1L),
                                TimeUnit.SECONDS.toMillis(4L)
                            )
                        }
                    }
                } else {
                    // Without cloud config, the sound detector is left untouched and only
                    // sensitivity is sent, through the plugin endpoint.
                    sensitivity?.let {
                        sensitivityRequest = async {
                            api5Service.updateMicrophoneSensitivityPlugin(camera.id, it)
                                .executeAsync()
                        }
                    }
                }
                // This request runs alongside sensitivityRequest, and the API takes an enabled flag, so the mute
                // value is inverted.
                var muteRequest: Deferred<*>? = null
                micMute?.let {
                    muteRequest = async {
                            api5Service.setCameraMicrophoneSoundEnabled(camera.id, !it)
                                .executeAsync()
                        }
                }
                // Both requests are awaited before the progress dialog closes, so onSuccess runs
                // only after every started request has succeeded.
                sensitivityRequest?.await()
                muteRequest?.await()
                pd.dismiss()
                onSuccess()
            }
        } catch (ex: NetworkError) {
            pd.dismiss()
            AlertDialogBuilder(activity).apply {
                setTitle(R.string.error_dialog_title)
                setMessage(NetworkErrorMessage.getMessage(ex, R.string.error_failed_update_config, activity))
                // Retrying goes back through the public entry point, so a mute asks for
                // confirmation again and the camera is re-read from the feed.
                setPositiveButton(R.string.try_again_btn) { _, _ ->
                    saveCameraSettingsWithUi(
                        activity,
                        cameraFeed,
                        micMute,
                        sensitivity,
                        onSuccess
                    )
                }
                // Cancel only closes the dialog, so onSuccess is not called.
                setNegativeButton(R.string.cancel, null)
                show()
            }
        }
    }
}
