/*
 * Builds one loader per preview kind. All of them share a single PreviewCache and one request
 * list, so the queued-request limit and oldest-first cancellation apply across camera previews,
 * preview URLs and event sprites together. Each method routes one request kind to its loader and
 * picks its cache and network policy.
 */
package app.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.view.WindowManager
import androidx.core.content.ContextCompat
import cache.PreviewCache
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.util.LinkedList
import kotlin.math.max

class PreviewLoaders(context: Context, bitmapCache: PreviewCache, userDataCache: UserDataCache) {

    private val maxImageHeight: Int
    /**
     * A LinkedList makes the removeAt(0) eviction constant time, and the loaders synchronize on
     * this object.
     */
    private val requests = LinkedList<NetworkCall<*>>()
    private val livePreviewLoader: AbstractPreviewLoader
    private val previewUrlLoader: AbstractPreviewLoader
    private val eventSpriteLoader: AbstractPreviewLoader

    init {
        val point = Point()
        ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay?.getSize(point)

        // A third of the larger screen side, 320 when the size is unknown
        val size = max(point.x, point.y) / 3
        // For example, a 1080x1920 display gives 640.
        maxImageHeight = if (size <= 0) 320 else size

        livePreviewLoader = LivePreviewLoader(bitmapCache, requests, maxImageHeight)
        previewUrlLoader = PreviewUrlLoader(bitmapCache, requests, maxImageHeight)
        eventSpriteLoader =
            EventSpriteLoader(bitmapCache, requests, userDataCache, context.applicationContext)
    }

    /**
     * Reads the shared cache by the bare tag, which is where live previews are stored.
     */
    fun getCachedPreview(cameraTag: String): Bitmap? {
        return livePreviewLoader.getCachedBitmap(cameraTag)
    }

    fun loadCameraPreview(tag: String, holder: ImageLoadCallback, expired: Boolean) {
        // Cache only, with no network request.
        livePreviewLoader.loadCached(tag, holder, expired)
    }

    fun loadCameraPreviewWithAge(
        cameraTag: String,
        target: ImageLoadCallback,
        maxAgeMillis: Long
    ) {
        // Cache first, then a network refresh when the entry is missing or at least maxAgeMillis
        // old.
        livePreviewLoader.loadWithMaxAge(cameraTag, target, maxAgeMillis)
    }

    fun forceLoadCameraPreview(cameraTag: String, target: ImageLoadCallback, maxAgeMillis: Long) {
        // Network only, skipping the cache lookup.
        livePreviewLoader.forceLoad(cameraTag, target, maxAgeMillis)
    }

    fun loadEventSprite(
        eventId: String,
        target: ImageLoadCallback
    ) {
        // The network is used only on a cache miss, so a hit is not refreshed.
        eventSpriteLoader.loadCachedThenNetwork(eventId, target)
    }

    fun loadPreviewUrl(
        previewUrl: String,
        target: ImageLoadCallback
    ) {
        previewUrlLoader.loadCachedThenNetwork(previewUrl, target)
    }
}
