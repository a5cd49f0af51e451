/*
 * Saves clips from camera-time events into a "Demo Recorder" folder under Movies and confirms each
 * save with a snackbar. onCameraTime first runs through the activity's storage permission request,
 * and downloadClip then picks the save target by API level. The inherited download shows the
 * snackbar only after a successful save or when the clip already exists.
 */
package app.camera.media

import android.os.Build
import android.os.Environment
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import logging.Logger
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.ResourceIds
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.utility.NoSwipeDismissBehavior
import com.zentarix.client.widget.CameraTimeListener
import java.io.File

class SnackbarClipDownloader(
    private val activity: BaseActivity,
    private val jobLifecycleScope: LifecycleCoroutineScope,
    private val logger: Logger,
    private val snackbarRootView: View,
    private val snackbarCallback: Snackbar.Callback?,
) : ClipDownloader(activity, jobLifecycleScope, logger), CameraTimeListener {

    private fun downloadClip(clipUrl: String, timestamp: Long) {
        val relativePath = "${Environment.DIRECTORY_MOVIES}/Demo Recorder"
        val displayName = buildFileName(clipUrl, timestamp)
        // API 29 and above use MediaStoreTarget, matching the API level that ClipDownloader's
        // MediaStore calls need; older versions write a plain file.
        val saveLocation = if (Build.VERSION.SDK_INT >= 29) {
            SaveTarget.MediaStoreTarget(relativePath, displayName)
        } else {
            // The mkdirs result is ignored. If the directory cannot be created, opening the file
            // in writeTo throws and the storage error dialog is shown.
            val directory = File(Environment.getExternalStorageDirectory(), relativePath)
                .also(File::mkdirs)
            SaveTarget.FileTarget(File(directory, displayName))
        }
        download(clipUrl, saveLocation) {
            showSnackbar()
        }
    }

    private fun showSnackbar() {
        // The snackbar shows for 4000 ms and cannot be swiped away; snackbarCallback may be null.
        Snackbar.make(snackbarRootView, ResourceIds.createdClipNotify, 4000)
            .addCallback(snackbarCallback)
            .setBehavior(NoSwipeDismissBehavior.behavior)
            .show()
    }

    override fun onCameraTime(clipUrl: String, timeStamp: Long) {
        activity.runWithStoragePermission(112) {
            downloadClip(clipUrl, timeStamp)
        }
    }
}
