/*
 * Bridges image-load callbacks to an EventsPreviewLoader and reports each forwarded outcome with
 * the subclass's loader type, so the loader can tell which path finished.
 */
package app.events

import cache.CachedBitmap
import app.preview.ImageLoadCallback
import com.zentarix.client.ui.events.EventsPreviewLoader
import java.lang.ref.WeakReference

abstract class EventsLoaderListener(loader: EventsPreviewLoader) : ImageLoadCallback {

    /**
     * Held weakly so the listener does not keep the loader alive; once it is collected, results
     * are dropped.
     */
    private val loaderRef = WeakReference(loader)

    abstract fun getLoaderType(): LoaderType

    override fun onFailed(source: ImageLoadCallback.PreviewSource, url: String) {
        // Only network failures are reported; failures from other sources are ignored.
        if (source == ImageLoadCallback.PreviewSource.NETWORK) {
            loaderRef.get()?.onPreviewLoadFailed(url, getLoaderType())
        }
    }

    override fun onStarted(source: ImageLoadCallback.PreviewSource, url: String) {
        // Nothing to do
    }

    override fun onLoaded(
        cachedBitmap: CachedBitmap,
        url: String,
        source: ImageLoadCallback.PreviewSource
    ) {
        val bitmap: android.graphics.Bitmap? = cachedBitmap.bitmap
        // A load that yields no bitmap is reported as a failure.
        if (bitmap == null) {
            loaderRef.get()?.onPreviewLoadFailed(url, getLoaderType())
        } else {
            loaderRef.get()?.onPreviewLoaded(url, bitmap, getLoaderType())
        }
    }
}
