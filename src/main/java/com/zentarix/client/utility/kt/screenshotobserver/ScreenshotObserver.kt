/*
 * Watches for new screenshots while a lifecycle owner is resumed and publishes each match through
 * LiveData. bindToLifecycle builds the instance and adds it as a lifecycle observer. ON_RESUME
 * registers a content observer for external images, ON_PAUSE unregisters it, and ON_DESTROY quits
 * the background thread that runs its callbacks. Each change is queried on that thread, and the
 * result is handed to the main thread before it reaches the LiveData. The context is held weakly,
 * so once it is collected, start and change handling do nothing.
 */
package com.zentarix.client.utility.kt.screenshotobserver

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.zentarix.client.utility.result.Result
import logging.Logger

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * While the owner is resumed, watches external images and publishes the path of any whose file
 * path contains "screenshots", in any case.
 */
class ScreenshotObserver private constructor(contextArg: Context) : LifecycleObserver {

    companion object : KoinComponent {
        @JvmStatic
        fun bindToLifecycle(
            context: Context,
            lifecycleOwner: LifecycleOwner
        ): ScreenshotObserver? {

            // Without write permission no instance is made and the caller gets null; start also
            // needs read permission before it watches anything.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return null
            }

            logger.debug("ScreenshotObserver - bound to lifecycle owner: $lifecycleOwner")

            // The constructor is private, so this is the only way an instance is built and bound.
            val instance = ScreenshotObserver(context)

            lifecycleOwner.lifecycle.addObserver(instance)
            return instance
        }

        /**
         * Resolved lazily through Koin on first use and shared by every instance.
         */
        private val logger by inject<Logger>()
    }

    /**
     * Holds the latest result: Success carries the matching file path, and Failure carries the
     * exception from a failed query. getLiveValue exposes it read-only.
     */
    private val valueLiveData: MutableLiveData<Result<String, Exception>> =
        MutableLiveData<Result<String, Exception>>()
    private val liveValue: LiveData<Result<String, Exception>> = valueLiveData

    private val contextRef = WeakReference(contextArg)

    /**
     * The thread starts when the object is built and quits only on ON_DESTROY. MediaObserver gets
     * the handler built on this looper, so onChange runs off the main thread.
     */
    private val handlerThread = HandlerThread("ScreenshotObserverThread").also { it.start() }
    private val handler = Handler(handlerThread.looper)

    private var contentObserver: ContentObserver? = null

    /**
     * LiveData's value may only be set on the main thread, but callers run on the handler thread,
     * so the assignment is posted through a coroutine.
     */
    private fun updateValue(value: Result<String, Exception>) = GlobalScope.launch(Dispatchers.Main) {
        valueLiveData.value = value
    }

    fun getLiveValue() = liveValue

    private inner class MediaObserver : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri) {
            logger.debug("ScreenshotObserver - onChange received: $uri")

            // If the context has been collected, the change is skipped and only the base onChange
            // runs.
            val context = contextRef.get()

            if (context != null) {
                // An IllegalStateException publishes a Failure and leaves the cursor null; a null
                // or empty cursor publishes nothing.
                val cursor = try {
                    context.contentResolver.query(
                        uri,
                        arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA),
                        null,
                        null,
                        null,
                    )
                } catch (ex: IllegalStateException) {
                    logger.debug("ScreenshotObserver - detected - no cursor, $ex")
                    updateValue(Result.Failure(ex))
                    null
                }

                if (cursor != null && cursor.moveToFirst()) {
                    val displayName = cursor
                        .getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                    val fileName = cursor
                        .getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))

                    logger.debug("ScreenshotObserver - candidate - ($displayName) $fileName")

                    // A new image counts as a screenshot when its file path mentions the screenshots
                    // folder (Android names it "Screenshots"); the content URI holds only an id
                    if (Regex("screenshots", RegexOption.IGNORE_CASE).containsMatchIn(fileName.orEmpty())) {
                        logger.debug("ScreenshotObserver - detected - ($displayName) $fileName")
                        updateValue(Result.Success(fileName))
                    }
                }

                cursor?.close()
            }
            super.onChange(selfChange, uri)
        }
    }

    /**
     * ON_PAUSE comes before ON_DESTROY, so the observer is already unregistered when the thread
     * quits.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun prune() {
        logger.debug("ScreenshotObserver - teardown")
        handlerThread.quit()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun start() {
        logger.debug("ScreenshotObserver - try to start")
        contextRef.get()?.let { context ->
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                logger.debug("ScreenshotObserver - unavailable - no permissions")
                return
            }

            // Each resume registers a new observer that also gets notified for descendant URIs,
            // and the field keeps it so stop unregisters that same one.
            contentObserver = MediaObserver().also {
                context.contentResolver.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true,
                    it
                )
            }
            logger.debug("ScreenshotObserver - started")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stop() {
        contentObserver?.let {
            contextRef.get()?.contentResolver?.unregisterContentObserver(it)
            logger.debug("ScreenshotObserver - stopped")
        }
    }
}
