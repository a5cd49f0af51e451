/*
 * Downloads a video clip and saves it either as a plain file or as a MediaStore video entry, with
 * dialogs for progress and failures. download is the entry point: if the target already exists it
 * skips the request, otherwise it fetches the clip and passes the body to saveClipResponse.
 * saveClipResponse checks free space through availableSpace and then streams the body through
 * writeTo. The success callback runs only after a completed save or when the target already
 * exists. MediaStoreTarget relies on API 29 calls whose lint warning is suppressed, so callers
 * must pick it only on API 29 and above.
 */
package app.camera.media

import android.annotation.SuppressLint
import android.app.usage.StorageStatsManager
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.contentValuesOf
import androidx.lifecycle.LifecycleCoroutineScope
import app.ext.delete
import app.ext.query
import app.ext.update
import logging.Logger
import com.zentarix.client.ResourceIds
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.utility.AppUtils
import java.io.File
import java.io.InputStream
import java.util.UUID
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import okhttp3.ResponseBody

open class ClipDownloader(
    private val activity: BaseActivity,
    private val jobLifecycleScope: LifecycleCoroutineScope,
    private val logger: Logger,
) {

    @SuppressLint("NewApi")
    private fun writeTo(stream: InputStream, target: SaveTarget) {
        when (target) {
            is SaveTarget.FileTarget -> {
                // If the copy fails, the partly written file is deleted before rethrowing, so a
                // later targetExists check does not count a truncated file as a finished clip.
                try {
                    target.file.outputStream()
                        .use { outputStream -> stream.copyTo(outputStream, COPY_BUFFER_SIZE) }
                } catch (e: Exception) {
                    target.file.delete()
                    throw e
                }
                // Only files under the external storage root are handed to the media scan.
                if (target.file.startsWith(Environment.getExternalStorageDirectory())) {
                    AppUtils.scanMediaFile(activity, target.file)
                }
            }
            is SaveTarget.MediaStoreTarget -> {
                val contentResolver = activity.contentResolver
                // The entry is created with IS_PENDING set to 1, so it stays pending until the
                // copy finishes. A null insert result throws IllegalStateException before the try
                // block, and saveClipResponse catches it.
                val contentUri = contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    contentValuesOf(
                        MediaStore.MediaColumns.RELATIVE_PATH to target.relativePath,
                        MediaStore.MediaColumns.DISPLAY_NAME to target.displayName,
                        MediaStore.MediaColumns.MIME_TYPE to "video/mp4",
                        MediaStore.MediaColumns.IS_PENDING to 1,
                    )
                ) ?: error("Failed to insert new video content")
                try {
                    checkNotNull(activity.contentResolver.openOutputStream(contentUri))
                        .use { outputStream ->
                            stream.copyTo(outputStream, COPY_BUFFER_SIZE)
                        }
                    // IS_PENDING is cleared only after the whole stream has been copied.
                    activity.contentResolver.update(
                        contentUri,
                        contentValuesOf(
                            MediaStore.MediaColumns.IS_PENDING to 0
                        )
                    )
                } catch (e: Exception) {
                    // If the copy or the update fails, the new entry is deleted and the exception
                    // is rethrown for saveClipResponse to report.
                    activity.contentResolver.delete(contentUri)
                    throw e
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private fun targetExists(target: SaveTarget): Boolean = when (target) {
        is SaveTarget.FileTarget -> target.file.exists()
        is SaveTarget.MediaStoreTarget -> {
            val contentResolver = activity.contentResolver
            // Both relative path and display name must match. Any returned row makes moveToFirst
            // true, and a null cursor counts as not existing.
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
                "${MediaStore.MediaColumns.RELATIVE_PATH} = ? " +
                        "AND ${MediaStore.MediaColumns.DISPLAY_NAME} = ?",
                arrayOf(target.relativePath, target.displayName)
            )
                ?.use { cursor -> cursor.moveToFirst() }
                ?: false
        }
    }

    @SuppressLint("NewApi")
    private fun availableSpace(target: SaveTarget): Long = when (target) {
        is SaveTarget.FileTarget -> AppUtils.getAvailableSpace(target.file.parentFile)
        is SaveTarget.MediaStoreTarget -> {
            val storageVolume = (ContextCompat.getSystemService(activity, StorageManager::class.java)
                ?: error("${StorageManager::class.java.canonicalName} is not a supported system service."))
                .primaryStorageVolume
            // An unmounted primary volume returns Long.MIN_VALUE, which any required space
            // exceeds, so saveClipResponse shows the not-enough-space dialog.
            if (storageVolume.state != Environment.MEDIA_MOUNTED) {
                Long.MIN_VALUE
            } else {
                // If the volume has no UUID string, the free-bytes query uses
                // StorageManager.UUID_DEFAULT.
                val storageUuid = storageVolume.uuid
                    ?.let(UUID::fromString)
                    ?: StorageManager.UUID_DEFAULT
                (ContextCompat.getSystemService(activity, StorageStatsManager::class.java)
                    ?: error("${StorageStatsManager::class.java.canonicalName} is not a supported system service."))
                    .getFreeBytes(storageUuid)
            }
        }
    }

    @SuppressLint("NewApi")
    private fun saveClipResponse(
        responseBody: ResponseBody,
        location: SaveTarget,
    ): Boolean {
        // contentLength is -1 when the length is unknown, which leaves requiredSpace just under
        // the 5 MiB margin.
        val length = responseBody.contentLength()
        val availableSpace = availableSpace(location)
        // Needs one and a half times the clip size plus a 5 MiB margin
        val requiredSpace = length * 1.5f + (5 * 1024 * 1024)
        // For example, a 100 MiB clip needs 150 + 5 = 155 MiB free. On refusal the body is closed
        // because it will not be read.
        if (requiredSpace > availableSpace) {
            responseBody.close()
            // Integer division gives whole megabytes, so 1.9 MiB shows as 1 and an unknown length
            // of -1 shows as 0.
            val lengthInMegabytes = length / 1024 / 1024
            val message = activity.getString(ResourceIds.createClipNotEnoughSpace, lengthInMegabytes)
            MaterialAlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return false
        }
        // use closes the byte stream whether writeTo succeeds or throws. Any exception is logged
        // and shown as a storage error, and returning false keeps onSuccess from running.
        try {
            responseBody.byteStream().use { byteStream ->
                writeTo(byteStream, location)
            }
        } catch (e: Exception) {
            logger.log(e)
            MaterialAlertDialogBuilder(activity)
                .setMessage(ResourceIds.cameraTimeClipStorageError)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return false
        }
        return true
    }

    protected fun download(clipUrl: String, location: SaveTarget, onSuccess: () -> Unit) {
        // An existing target calls onSuccess at once, with no request and no dialog.
        if (targetExists(location)) {
            onSuccess()
            return
        }
        // The !! throws NullPointerException if the SDK returns no api5Service.
        val service = createZentarixNetworkSdk().api5Service!!
        val call = service.getVideoClip(clipUrl, 1080)
        // The progress dialog cannot be cancelled and runs the call in jobLifecycleScope.
        // onSuccess runs only when saveClipResponse returns true.
        activity.createDialogResult<ResponseBody>()
            .withTitle(ResourceIds.h264)
            .message(ResourceIds.cameraTimeClipDownloading)
            .setShowProgress(true)
            .cancelable(false)
            .enqueueAsyncCallWithUi(call, jobLifecycleScope) { responseBody ->
                if (saveClipResponse(responseBody, location)) {
                    onSuccess()
                }
            }
    }

    /**
     * The name source is the clip URL's "url" query parameter when present, so a clipUrl ending in
     * "?url=abc" passes "abc"; otherwise the whole clipUrl is used.
     */
    fun buildFileName(clipUrl: String, clipTimeStamp: Long): String =
            AppUtils.buildFileName(
                    TYPE_VIDEO,
                    clipTimeStamp,
                    Uri.parse(clipUrl).getQueryParameter("url") ?: clipUrl,
                    null
            )

    /**
     * Every when over this type in the class handles both cases, MediaStore entry and plain File.
     */
    protected sealed class SaveTarget {
        class MediaStoreTarget(val relativePath: String, val displayName: String) : SaveTarget()

        class FileTarget(val file: File) : SaveTarget()
    }

    companion object {
        private const val TYPE_VIDEO = "video"

        // Buffer size used when copying a downloaded clip to storage
        private const val COPY_BUFFER_SIZE = 64 * 1024 * 1024
    }

}
