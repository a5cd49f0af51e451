/*
 * Saves camera preview pictures to the shared Pictures folder and sends camera-widget events on to
 * handlers and screens. An archive-time event asks for storage permission, fetches the preview
 * bytes over the network SDK, writes them through MediaStore on Android Q and newer or as a plain
 * file on older versions, and reports a numeric status in a snackbar. Clip-time events go to a
 * snackbar clip downloader. Playback and share events both go to ClipShareHandler. Selecting a
 * camera opens its settings screen.
 */
package app.camera.media

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.contentValuesOf
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.CameraEventMessages
import com.zentarix.client.utility.NoSwipeDismissBehavior
import com.zentarix.client.widget.EventListener
import com.zentarix.sdk.network.networkcall.CallStatusListener
import app.ext.delete
import app.ext.update
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

private const val RC_SAVE_PICTURE_TO_DISK = 111

class CameraActionHandler(
    private val activity: BaseActivity,
    private val onOpenEvent: ((CameraEvent) -> Unit)?,
    private val cameraContextHandler: CameraContextManager,
    private val camerasProvider: CamerasProvider,
    private val eventPropertiesProvider: CameraEventMessages,
    private val snackbarRootView: View,
    private val snackbarCallback: Snackbar.Callback?,
    private val jobLifecycleScope: LifecycleCoroutineScope,
) : EventListener {

    /**
     * The logger is injected once through Koin and shared by every instance; both clip helpers get
     * it from here.
     */
    companion object : KoinComponent {
        private val logger: Logger by inject()
    }

    /**
     * Gets the same snackbar root view and callback that sendSaveResults uses.
     */
    private val clipSaveHandler =
        SnackbarClipDownloader(activity, jobLifecycleScope, logger, snackbarRootView, snackbarCallback)
    private val clipShareHandler = ClipShareHandler(activity, jobLifecycleScope, logger)

    private fun savePreviewPicture(previewUrl: String, time: Long) {
        // A fresh SDK client is built for each save, and the preview is fetched from previewUrl as
        // given.
        val zentaRixClient = createZentarixNetworkSdk(this)
        val request = zentaRixClient.api5Service!!.getSimplePreview(previewUrl)
        request.enqueue { call, callStatus, result, errorResult ->
            // Result codes: 0 on success, otherwise an error code shown to the user
            if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                // A successful call with no body is reported as status 4 without touching storage.
                if (result == null) {
                    sendSaveResults(false, 4)
                } else {
                    val previewUri = Uri.parse(previewUrl)
                    // The file name takes the preview URL's "url" query parameter when there is
                    // one, so "…/preview?url=cam1" contributes "cam1"; otherwise the whole preview
                    // URL is used.
                    val urlParam = previewUri.getQueryParameter("url") ?: previewUrl
                    val fileName = AppUtils.buildFileName("picture", time, urlParam, "png")
                    // Write failures map to statuses: FileNotFoundException gives 1, any other
                    // IOException gives 2, and everything else gives 5. That includes the
                    // IllegalStateException raised when MediaStore refuses the insert.
                    val opStatus = try {
                        writeImageFile(result.bytes(), fileName)
                        0
                    } catch (e: FileNotFoundException) {
                        logger.logException(e)
                        1
                    } catch (e: IOException) {
                        logger.logException(e)
                        2
                    } catch (e: Exception) {
                        logger.logException(e)
                        5
                    }
                    sendSaveResults(opStatus == 0, opStatus)
                }
            } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
                // Only SUCCEEDED and FAILED produce a snackbar; any other call status is ignored.
                sendSaveResults(false, 3)
            }
        }
    }

    @Throws(IOException::class)
    private fun writeImageFile(source: ByteArray, fileName: String) {
        val sharedLocation = Environment.DIRECTORY_PICTURES
        val subfolder = "Example Gallery"
        val fullPath = "$sharedLocation/$subfolder"
        // From Android Q the row is inserted with IS_PENDING set to 1, so the image stays hidden
        // until its bytes are written and the flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = activity.contentResolver
            val pendingImage = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValuesOf(
                    MediaStore.MediaColumns.RELATIVE_PATH to fullPath,
                    MediaStore.MediaColumns.DISPLAY_NAME to fileName,
                    MediaStore.MediaColumns.MIME_TYPE to "image/png",
                    MediaStore.MediaColumns.IS_PENDING to 1
                )
            )

            if (pendingImage != null) {
                try {
                    checkNotNull(activity.contentResolver.openOutputStream(pendingImage)).use { outputStream ->
                        outputStream.write(source)
                    }
                    activity.contentResolver.update(
                        pendingImage,
                        contentValuesOf(MediaStore.MediaColumns.IS_PENDING to 0)
                    )
                } catch (e: Exception) {
                    // Removes the half-created MediaStore row before rethrowing, so a failed write
                    // leaves no empty entry behind.
                    activity.contentResolver.delete(pendingImage)
                    throw e
                }
            } else {
                check(false) { "Failed to insert new image content" }
            }
        } else {
            // Before Q the file goes under external storage at Pictures/Example Gallery. The
            // mkdirs result is not checked, and a missing folder surfaces as an exception from
            // writeBytes.
            val publicDirectory = File(Environment.getExternalStorageDirectory(), fullPath)
                .also { it.mkdirs() }
            val file = File(publicDirectory, fileName)
            try {
                file.writeBytes(source)
            } catch (e: Exception) {
                // A partly written file is removed before the exception reaches
                // savePreviewPicture's status mapping.
                file.delete()
                throw e
            }
            // Runs only after a successful write, handing the new file to AppUtils.scanMediaFile.
            AppUtils.scanMediaFile(activity, file)
        }
    }

    private fun sendSaveResults(isSuccess: Boolean, opStatus: Int) {
        val message = if (isSuccess) {
            activity.getString(R.string.camera_picture_save_ok)
        } else {
            // The failure text is formatted with the numeric status, so a network failure shows
            // the string with 3 filled in.
            activity.getString(R.string.camera_picture_save_fail, opStatus)
        }
        // The duration is given in milliseconds (4000) rather than as a Snackbar length constant.
        val snackbar = Snackbar.make(snackbarRootView, message, 4000)
        snackbar.addCallback(snackbarCallback)
        snackbar.setBehavior(NoSwipeDismissBehavior.DEFAULT)
        snackbar.show()
        logger.debug("image saving done with code: $opStatus")
    }

    override fun onCameraEvent(event: CameraEvent) {
        onOpenEvent?.invoke(event)
    }

    override fun shouldHandleEvent(cameraId: String, event: Int): Boolean {
        val cameraPair =
            this.camerasProvider.cameraMap[cameraId] ?: return false
        val (server, camera) = cameraPair
        // True only when an open-event callback exists, the camera is in the provider's map,
        // shouldSuppressEvent returns true for this event, and AppUtils does not report the camera
        // as missing.
        return onOpenEvent != null &&
                eventPropertiesProvider.shouldSuppressEvent(cameraId, event) &&
                !AppUtils.isCameraMissing(cameraId, camerasProvider)
    }

    override fun onCameraSelected(cameraId: String) {
        CameraSettingsController.open(
            activity,
            cameraId,
            CameraActionHandler::class.java,
            cameraContextHandler,
            camerasProvider
        )
    }

    override fun onCameraTime(clipUrl: String, timeMillis: Long) {
        clipSaveHandler.onCameraTime(clipUrl, timeMillis)
    }

    override fun onCameraArchiveTime(previewUrl: String, timeMillis: Long) {
        // The preview save is passed as a block to runWithStoragePermission under request code
        // 111.
        activity.runWithStoragePermission(RC_SAVE_PICTURE_TO_DISK) {
            savePreviewPicture(previewUrl, timeMillis)
        }
    }

    override fun onPlaybackTime(clipUrl: String, timeMillis: Long) {
        clipShareHandler.onPlaybackTime(clipUrl, timeMillis)
    }

    override fun onShareClip(clipUrl: String, timeMillis: Long) {
        // Share requests take the same cache-then-share path as playback-time events.
        clipShareHandler.onPlaybackTime(clipUrl, timeMillis)
    }

}
