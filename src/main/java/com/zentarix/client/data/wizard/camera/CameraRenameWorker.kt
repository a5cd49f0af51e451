/*
 * Renames a camera in the background: the new name is applied locally first, then sent to the
 * network API, and the old name is restored if the request fails or the work is cancelled. Input
 * comes from buildInputData, the injected CamerasProvider holds local state, and CameraNotifier
 * posts an error alert that opens the camera's rename settings.
 */
package com.zentarix.client.data.wizard.camera

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.ext2.invokeOnContextCancellation
import com.zentarix.client.ResourceIds
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notifications.CameraNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.CameraSettingsScreen

class CameraRenameWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params), KoinComponent {

  private val cameraRepository: CamerasProvider by inject()

  private val notificationHelper: CameraNotifier by inject()

  override suspend fun doWork(): Result {
    return withContext(Dispatchers.IO) {
      // A missing key throws NullPointerException here, so enqueue this work only with data built
      // by buildInputData.
      val cameraId = inputData.getString(IN_DATA_CAMERA_ID)!!

      val cameraName = inputData.getString(IN_DATA_CAMERA_NAME)!!
      val newCameraName = inputData.getString(IN_DATA_NEW_CAMERA_NAME)!!

      // Fetched before renaming so that this same object can be set back to cameraName later.
      val originalCamera = cameraRepository.forCamera(cameraId)

      cameraRepository.renameCamera(cameraId = cameraId, newName = newCameraName)
      originalCamera.setName(newCameraName)

      // Restore the old name if the work gets cancelled
      coroutineContext.invokeOnContextCancellation {
        originalCamera.setName(cameraName)
        cameraRepository.clearCameraName(cameraId)
      }

      // This is null when api5Service is null, false on a NetworkError and true on success; other
      // exception types are not caught and leave doWork.
      val requestResult = createZentarixNetworkSdk(this).api5Service?.let {
        try {
          it.renameCamera(cameraId, newCameraName).executeAsync()
          true
        } catch (e: NetworkError) {
          false
        }
      }

      val res = when {
        // Null and false both count as failure: the user is alerted and both local copies go back
        // to cameraName.
        requestResult == null || !requestResult -> {
          notifyRenameError(cameraId, cameraName)
          originalCamera.setName(cameraName)
          cameraRepository.clearCameraName(cameraId)

          Result.failure()
        }

        else -> {
          cameraRepository.clearCameraName(cameraId)

          Result.success()
        }
      }
      res
    }
  }

  @SuppressLint("InlinedApi")
  private fun notifyRenameError(cameraId: String, newCameraName: String) {
    val title = applicationContext.getString(ResourceIds.camera_creation_notification_content_rename_error)

    val deeplinkIntent = Intent(applicationContext, RouteController::class.java).apply {
      action = "open_camera_settings_screen"
      putExtra("camera_settings_screen", CameraSettingsScreen.RENAME)
      putExtra("camera_id", cameraId)
    }

    // The request code cameraId.hashCode() gives one PendingIntent per camera, because extras
    // alone don't tell PendingIntents apart; FLAG_UPDATE_CURRENT refreshes the extras of an
    // existing one.
    val pendingIntent = PendingIntent.getActivity(
        applicationContext,
        cameraId.hashCode(),
        deeplinkIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // The alert's title is the camera name passed in, and its message is the localized
    // rename-error text.
    notificationHelper.showAlert(cameraId = cameraId,
        title = newCameraName,
        message = title,
        pendingIntent = pendingIntent
    )
  }

  companion object {

    /**
     * Packs the three values under the keys that doWork reads back.
     */
    fun buildInputData(cameraId: String, cameraName: String, newCameraName: String): Data {
      return workDataOf(
          IN_DATA_CAMERA_ID to cameraId,
          IN_DATA_CAMERA_NAME to cameraName,
          IN_DATA_NEW_CAMERA_NAME to newCameraName
      )
    }

    private const val IN_DATA_CAMERA_ID = "camera_id"
    private const val IN_DATA_NEW_CAMERA_NAME = "new_camera_name"
    private const val IN_DATA_CAMERA_NAME = "camera_name"
  }
}
