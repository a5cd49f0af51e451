/*
 * Exposes one camera's preview bitmap, progress and errors as AsyncLiveData. Every load method
 * passes the same callback to PreviewLoaders, along with the server list's last update time. The
 * loading flag marks a running syncForcedRepeat burst; while it is set, callbacks leave progress
 * on and loadPreviewOnce does nothing.
 */
package com.zentarix.client.utility.kt

import android.graphics.Bitmap
import cache.CachedBitmap
import com.zentarix.client.utility.ServerListCache
import com.zentarix.sdk.network.data.error.ExceptionError
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.common.AsyncLiveData
import app.preview.ImageLoadCallback
import app.preview.PreviewLoaders

class CameraPreviewLiveData(
    private val cameraId: String,
    private val imageLoader: PreviewLoaders,
    private val serverRosterHolderImpl: ServerListCache
) : AsyncLiveData<Bitmap>() {

    private val loading = AtomicBoolean(false)
    private val listener = object : ImageLoadCallback {
        override fun onStarted(source: ImageLoadCallback.PreviewSource, key: String) {
            progressData.setValue(true)
        }

        override fun onLoaded(
            cachedBitmap: CachedBitmap,
            key: String, source: ImageLoadCallback.PreviewSource
        ) {
            // During a burst the coroutine owns the progress flag, so a single load finishing does
            // not clear it.
            if (!loading.get()) progressData.setValue(false)
            // A recycled bitmap is reported as an error instead of being published.
            val bitmap = cachedBitmap.bitmap.takeIf { !it.isRecycled }
            if (bitmap != null) {
                valueData.setValue(bitmap)
            } else {
                errorData.setValue(ExceptionError(Exception("Bitmap is null or recycled")))
            }
        }

        override fun onFailed(source: ImageLoadCallback.PreviewSource, key: String) {
            // Failures from other sources are ignored, on the expectation that a network load
            // follows.
            if (source == ImageLoadCallback.PreviewSource.NETWORK) {
                if (!loading.get()) progressData.setValue(false)
                errorData.setValue(ExceptionError(Exception("Unable to load preview from: $source")))
            }
        }
    }

    fun loadPreview() {
        imageLoader.loadCameraPreviewWithAge(
            cameraId,
            listener,
            serverRosterHolderImpl.lastUpdateTime
        )
    }

    fun loadPreviewOnce() {
        if (!loading.get()) {
            imageLoader.forceLoadCameraPreview(cameraId, listener, serverRosterHolderImpl.lastUpdateTime)
        }
    }

    /**
     * Forces times loads on the main thread, waiting intervalMillis after each one, including the
     * last. For example, 3 and 1000 keep progress on for about three seconds. A call made while a
     * burst runs is ignored.
     */
    fun syncForcedRepeat(times: Int, intervalMillis: Long) {
        if (loading.get()) return
        loading.set(true)
        GlobalScope.launch(Dispatchers.Main) {
            progressData.setValue(true)
            for (i in 0 until times) {
                imageLoader.forceLoadCameraPreview(
                    cameraId,
                    listener,
                    serverRosterHolderImpl.lastUpdateTime
                )
                delay(intervalMillis)
            }
            loading.set(false)
            progressData.setValue(false)
        }
    }
}
