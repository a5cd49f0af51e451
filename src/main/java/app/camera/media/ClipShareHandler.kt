/*
 * Shares a camera clip by downloading it into a "videos" folder under the app cache and offering
 * it to other apps through a send chooser. Both playback-time events and share requests lead to
 * saveClipToCache. If the cache folder cannot be created, an error dialog is shown instead. The
 * downloaded file is exposed through a FileProvider content URI with read permission granted to
 * the receiving app.
 */
package app.camera.media

import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleCoroutineScope
import com.zentarix.client.R
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.widget.PlaybackTimeListener
import dialog.AlertDialogBuilder
import logging.Logger
import java.io.File

class ClipShareHandler(
    private val activity: BaseActivity,
    private val jobLifecycleScope: LifecycleCoroutineScope,
    private val logger: Logger,
) : ClipDownloader(activity, jobLifecycleScope, logger), PlaybackTimeListener {

    companion object

    private fun saveClipToCache(clipUrl: String, timeMillis: Long) {
        val clipCacheFolder = getClipCacheDir()
        if (clipCacheFolder == null) {
            val dialogBuilder = AlertDialogBuilder(activity)
            dialogBuilder.setMessage(R.string.error_common_self_service)
            dialogBuilder.setPositiveButton(android.R.string.ok, null)
            dialogBuilder.show()
            return
        }

        val sharedFileName = buildFileName(clipUrl, timeMillis)
        // The file target is kept in a local so the block passed to download can share the same
        // file.
        val saveTarget = ClipDownloader.SaveTarget.FileTarget(File(clipCacheFolder, sharedFileName))
        download(clipUrl, saveTarget) {
            shareFile(saveTarget.file)
        }
    }

    private fun getClipCacheDir(): File? {
        val clipCacheDir = File(activity.cacheDir, "videos")
        // mkdirs returns false when the folder already exists, so isDirectory accepts an existing
        // folder; null means neither worked.
        return if (clipCacheDir.mkdirs() || clipCacheDir.isDirectory) clipCacheDir else null
    }

    private fun shareFile(clipFile: File) {
        logger.debug("Clip saved for sharing: ${clipFile.absolutePath}")
        val clipUri = FileProvider.getUriForFile(
            activity.applicationContext, "com.getoco.cloudclient.provider", clipFile
        )
        if (clipUri != null) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The MIME type comes from the FileProvider for the URI rather than being fixed here.
            shareIntent.type = activity.contentResolver.getType(clipUri)
            shareIntent.putExtra(Intent.EXTRA_STREAM, clipUri)
            // Without this flag the app picked from the chooser could not read the private cache
            // file behind the URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(
                Intent.createChooser(
                    shareIntent,
                    activity.getString(R.string.email_send)
                )
            )
        } else {
            logger.error("contentUri == null")
        }
    }

    override fun onPlaybackTime(clipUrl: String, timeMillis: Long) {
        saveClipToCache(clipUrl, timeMillis)
    }
}
