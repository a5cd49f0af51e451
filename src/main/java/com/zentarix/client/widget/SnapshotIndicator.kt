/*
 * Shows the state of a snapshot in a popup and saves the captured image to the shared pictures
 * collection. takeSnapshot opens the popup and switches to the progress state. On the IO
 * dispatcher, it asks the FileAcceptor to write a JPEG file. On Android Q and later, that file is
 * copied into MediaStore and then deleted; on older versions it is media-scanned where it lies.
 * setPopupDone sets the result text and posts handler message 1, which hides the popup that
 * showPopup stored.
 */
package com.zentarix.client.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ext2.rethrowIfCancelled
import com.zentarix.client.R
import com.zentarix.client.ui.FileAcceptor
import com.zentarix.client.utility.AppUtils
import app.ext.delete
import app.ext.update
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import popup.SnapshotPopup
import java.io.File
import java.io.FileInputStream

class SnapshotIndicator(mActivity: Activity) : LinearLayout(mActivity), KoinComponent {
    private val logLazy: Logger by inject()

    /**
     * Inflated without a parent, then added as this layout's only child in init.
     */
    private val root: ViewGroup =
        LayoutInflater.from(mActivity).inflate(R.layout.snapshot_indicator, null) as ViewGroup
    private val textView: TextView = root.findViewById(R.id.snapshot_text)
    private val icon: ImageView = root.findViewById(R.id.snapshot_icon)
    private val progressBar: ProgressBar = root.findViewById(R.id.snapshot_progress)
    private var popup: SnapshotPopup? = null

    // Message 1 hides the popup after the result has been shown
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> popup?.hide()
            }
        }
    }
    private val activity: Activity

    private var containerWidth = 0

    init {
        this.activity = mActivity
        // Posting defers the read until after layout; reading width here would give 0.
        root.post { this.captureWidth() }
        addView(root)
    }

    private fun captureWidth() {
        containerWidth = root.width
    }

    // Copies the file into the shared pictures collection; the entry stays pending until the copy is done
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun insertImageToGallery(file: File, relativePath: String, displayName: String) {
        val resolver = context.contentResolver

        val params = ContentValues()
        params.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        params.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        params.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        params.put(MediaStore.Images.Media.IS_PENDING, 1)

        // A null uri means no row was created, so there is nothing to clean up yet.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, params)
            ?: throw IllegalStateException("Failed to insert new image content")

        try {
            FileInputStream(file)
                .use { source ->
                    resolver.openOutputStream(uri).use { destination ->
                        checkNotNull(destination)
                        source.copyTo(destination)
                    }
                }
            // Clearing the pending flag makes the finished image visible to other apps.
            resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) })
        } catch (e: Exception) {
            // Removes the half-written pending row, then rethrows so takeSnapshot reports the
            // error.
            resolver.delete(uri)
            throw e
        }
    }

    /**
     * The success state shows the icon; the error state below hides both the icon and the progress
     * bar.
     */
    fun showSuccess(text: String) {
        icon.visibility = VISIBLE
        progressBar.visibility = GONE
        setText(text)
    }

    fun showError(text: String) {
        progressBar.visibility = GONE
        icon.visibility = GONE
        setText(text)
    }

    fun showPopup() {
        val root = AppUtils.getContentView(this.activity)
        // Any earlier popup is hidden first, so the field holds only the current one.
        popup?.hide()
        popup = SnapshotPopup(this.activity).also {
            it.setCancelable(false)
            it.setContent(this)
            it.show(root)
        }
    }

    fun showProgress() {
        icon.visibility = GONE
        progressBar.visibility = VISIBLE
        setText(activity.getString(R.string.snapshotInProgress))
    }

    fun takeSnapshot(lifecycleOwner: LifecycleOwner, snapshotMaker: FileAcceptor) {
        showPopup()

        val relativePath = "${Environment.DIRECTORY_PICTURES}/Example Snapshots"
        val displayName = AppUtils.buildFileName("picture", System.currentTimeMillis(), null, "jpg")

        // On Q and later, the file is first written to app-specific storage and then copied to the
        // gallery. Below Q, it goes straight into the public Pictures subfolder, which is created
        // when missing.
        val location =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            )
            else File(Environment.getExternalStorageDirectory(), relativePath).also(File::mkdirs)

        val fullPath = File(location, displayName)
        showProgress()

        log.debug("Saving snapshot")

        lifecycleOwner.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // A false result is turned into an exception so that it takes the same error
                    // path as a thrown failure.
                    if (!snapshotMaker.accept(fullPath)) {
                        throw IllegalStateException("Failed to make snapshot")
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        insertImageToGallery(fullPath, relativePath, displayName)
                        // The app-specific copy is no longer needed once MediaStore holds the
                        // image.
                        fullPath.delete()
                    } else {
                        AppUtils.scanMediaFile(context, fullPath)
                    }
                }
                log.info("Successfully saved snapshot")
                setPopupDone(true)
            } catch (e: Exception) {
                e.rethrowIfCancelled()
                log.error("Could not take snapshot: $e")
                // Removes any partial output so a failed attempt leaves no stray file.
                fullPath.delete()
                setPopupDone(false)
            }
        }
    }

    fun setPopupDone(done: Boolean) {
        if (done) {
            showSuccess(context.getString(R.string.snapshotSavedSuccessfully))
        } else {
            showError(context.getString(R.string.snapshotGeneralError))
        }
        this.popup?.setDone(true)
        // Drops any pending hide first. For example, if a second result comes 1000 ms after the
        // first, the popup hides 2500 ms after the second result rather than 1500 ms after it.
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 2500L)
    }

    fun setText(text: String) {
        textView.setText(text)
    }

    /**
     * Resolves the injected logger on first use through the lazy delegate.
     */
    private val log: Logger
        get() = logLazy

    companion object {
        const val DEFAULT_SPACING = 8
    }
}
