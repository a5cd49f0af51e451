/*
 * Background job that sends a stream configuration patch for one camera to the network SDK,
 * refreshes that camera, and posts a notification with the outcome. buildUpdateData packs the
 * camera id, optional name, stream and parameter types, and the patch as JSON. doWork unpacks
 * these values, calls updateCameraConfig, rejects any config left unsynced, and then refreshes the
 * camera through the provider. Every success or failure result carries the stream and parameter
 * types, so parsePatchType can read them back from the worker's output. Both notifications open
 * the camera's video settings screen.
 */
package com.zentarix.client.data.camerasettings.video

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentarix.client.ResourceIds
import com.zentarix.client.di.zentarixNetworkSdk
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigType
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfigType
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import settings.CameraSettingsScreen as SettingScreen
import notifications.CameraNotifier
import app.streamconfig.StreamTypePair

internal class VideoConfigurationWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params), KoinComponent {
    private val cameraSettingsUseCase: CamerasProvider by inject()
    private val notificationSender: CameraNotifier by inject()

    private fun showErrorNotification(cameraId: String) {
        val content = applicationContext.getString(ResourceIds.notification_error_message)
        sendNotification(cameraId, content)
    }

    @SuppressLint("InlinedApi")
    private fun sendNotification(cameraId: String, content: String) {
        // A null or absent camera name falls back to the camera id as the title.
        val contentTitle = (inputData.getString("camera_name") ?: cameraId)
        val intent = Intent(applicationContext, RouteController::class.java)
        intent.action = "open_camera_settings_screen"
        intent.putExtra("camera_settings_screen", SettingScreen.VIDEO)
        intent.putExtra("camera_id", cameraId)
        // The request code comes from the camera id, so repeated runs for one camera reuse one
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE stops the
        // receiving side from altering the intent.
        val requestCode = cameraId.hashCode()
        val contentIntent = PendingIntent.getActivity(
            applicationContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        notificationSender.showStatus(cameraId, contentTitle, content, contentIntent)
    }

    private fun showSuccessNotification(cameraId: String) {
        val content = applicationContext.getString(ResourceIds.notification_success_message)
        sendNotification(cameraId, content)
    }

    override suspend fun doWork(): ListenableWorker.Result {
        // JSON decoding and the blocking network calls run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // The input must come from buildUpdateData. A missing camera id or patch throws here,
            // and no notification is posted.
            val cameraId = inputData.getString("camera_id")!!
            val patch = provideGson()
                .fromJson<Map<String, Any>>(
                    inputData.getString("patch"),
                    object : TypeToken<Map<String, Any>>() {}.type,
                )!!
            // The output carries only the type pair, not the patch or the camera id.
            val data = Data.Builder()
                .put("stream_type", inputData.getString("stream_type"))
                .put("parameter_type", inputData.getString("parameter_type"))
                .build()

            val api5Service = zentarixNetworkSdk.api5Service
            // Without the api5 service, no request is sent and the job fails at once.
            if (api5Service == null) {
                showErrorNotification(cameraId)
                ListenableWorker.Result.failure(data)
            } else {
                val configurations: Map<String, CameraConfig>
                try {
                    // Only NetworkError is caught. Any other exception leaves doWork without a
                    // notification.
                    configurations = api5Service.updateCameraConfig(
                        cameraId,
                        patch,
                        1000L,
                        4000L,
                    )
                } catch (e: NetworkError) {
                    showErrorNotification(cameraId)
                    return@withContext ListenableWorker.Result.failure(data)
                }
                // The call can succeed and still report a config that did not sync. Any such
                // config makes the job fail, while an empty map counts as success.
                if (configurations.values.any { it.state == CameraConfigState.FAILED_TO_SYNC }) {
                    showErrorNotification(cameraId)
                    return@withContext ListenableWorker.Result.failure(data)
                }
                try {
                    // A NetworkError during this refresh reports failure, even though the patch
                    // was already accepted above.
                    cameraSettingsUseCase.updateAndGetCamera(cameraId)
                } catch (e: NetworkError) {
                    showErrorNotification(cameraId)
                    return@withContext ListenableWorker.Result.failure(data)
                }
                showSuccessNotification(cameraId)
                ListenableWorker.Result.success(data)
            }
        }
    }

    companion object {
        /**
         * Encoding and decoding use the same SDK Gson, so the patch JSON round-trips with the same
         * settings.
         */
        private fun provideGson(): Gson {
            return ZentarixNetworkSdk.defaultGson
        }

        /**
         * The types are stored by toString and read back by valueOf in parsePatchType. The round
         * trip holds only while toString returns each constant's name.
         */
        fun buildUpdateData(
            cameraId: String,
            cameraName: String?,
            patchType: StreamTypePair,
            patch: Map<String, Any?>,
        ): Data {
            return Data.Builder()
                .put("camera_id", cameraId)
                .put("camera_name", cameraName)
                .put("stream_type", patchType.streamType.toString())
                .put("parameter_type", patchType.parameterType.toString())
                .put("patch", provideGson().toJson(patch))
                .build()
        }

        /**
         * Works on the worker's input or on its output data. It throws if a type key is missing or
         * holds a name that valueOf does not know.
         */
        fun Data.parsePatchType(): StreamTypePair {
            return StreamTypePair(
                StreamConfigType.valueOf(
                    getString("stream_type")!!,
                ),
                StreamParameterConfigType.valueOf(
                    getString("parameter_type")!!,
                ),
            )
        }
    }
}
