/*
 * Loads preview bitmaps by tag from a shared PreviewCache and, when needed, from the network,
 * reporting each stage to an ImageLoadCallback with a CACHE or NETWORK source. The public entry
 * points go through loadFromCache or loadFromNetwork, and loadFromNetworkIfNeeded uses the age of
 * the cached entry to decide whether to fetch. Subclasses supply the request and its status
 * listener. Their listeners use decodeBitmap and mainHandler to decode off the main thread and
 * deliver the result on it. The requests list can be shared with other loaders, so every access
 * here is synchronized on it, and the oldest calls are cancelled once it grows past
 * maxQueuedRequests.
 */
package app.preview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import cache.BitmapCacheListener
import cache.CachedBitmap
import cache.PreviewCache
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import java.io.ByteArrayInputStream
import logging.Logger
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AbstractPreviewLoader(
    protected val bitmapCache: PreviewCache,
    private val requests: MutableList<NetworkCall<*>>,
    private val maxStaticImageHeight: Int
) : KoinComponent {
    private val logger: Logger by inject()
    /**
     * Subclass decode threads post their results through this handler so callbacks run on the main
     * thread.
     */
    protected val mainHandler = Handler(Looper.getMainLooper())

    // Upper bound of queued network requests: heap size in MB / 12, clamped to 5..20
    private val maxQueuedRequests: Int = run {
        // Runtime.maxMemory returns Long.MAX_VALUE when the heap has no limit, which takes the top
        // of the range. For example, a 256 MB heap gives 256 / 12 = 21, which is clamped to 20,
        // and a 96 MB heap gives 8.
        val mem = Runtime.getRuntime().maxMemory()
        if (mem == Long.MAX_VALUE) {
            20
        } else {
            val v: Int = ((mem / 1024 / 1024) / 12).toInt()
            when {
                v < 5 -> 5
                v > 20 -> 20
                else -> v
            }
        }
    }

    // Power-of-two inSampleSize for images taller than maxStaticImageHeight
    private fun computeSampleSize(imageData: ByteArray): Int {
        // These options set no sample factor, so this decode only serves to fill outHeight with
        // the source height.
        val opts = BitmapFactory.Options()

        BitmapFactory.decodeByteArray(imageData, 0, imageData.size, opts)

        var result = 1
        val srcHeight = opts.outHeight

        if (srcHeight > maxStaticImageHeight) {
            // The factor doubles while half the source height divided by it still reaches the
            // limit. For example, with a limit of 320, a 1300 px image gives 650 ≥ 320 → 2, then
            // 325 ≥ 320 → 4, then 162 stops, so the result is 4 and the decoded height is about
            // 325. Heights at or below the limit keep 1.
            while ((srcHeight / 2) / result >= maxStaticImageHeight) {
                result *= 2
            }
        }

        return result
    }

    /**
     * Synchronous cache lookup with no callbacks and no network request.
     */
    fun getCachedBitmap(cameraTag: String): Bitmap? {
        return bitmapCache.getBitmap(cameraTag)
    }

    /**
     * Cache only: the max age is 0, there is no network fallback, and expired is passed on as the
     * cache's allowExpired flag.
     */
    fun loadCached(cameraTag: String, target: ImageLoadCallback, expired: Boolean) {
        loadFromCache(cameraTag, target, 0, expired, false)
    }

    /**
     * Reports a CACHE start. A hit, with expired entries allowed, is delivered and ends the load,
     * so it is never refreshed here. Only a miss reports a CACHE failure and starts a network
     * fetch.
     */
    fun loadCachedThenNetwork(cameraTag: String, target: ImageLoadCallback) {
        logger.debug("onStarted from cache for $cameraTag")
        target.onStarted(ImageLoadCallback.PreviewSource.CACHE, cameraTag)

        bitmapCache.get(cameraTag, true, object : BitmapCacheListener {

            override fun onNotFound(tag: String) {
                logger.debug("onNotFound from cache for $tag")

                target.onFailed(ImageLoadCallback.PreviewSource.CACHE, tag)
                loadFromNetwork(target, cameraTag)
            }

            override fun onLoaded(tag: String, entity: CachedBitmap) {
                logger.debug("onLoaded from cache for $tag")
                target.onLoaded(entity, tag, ImageLoadCallback.PreviewSource.CACHE)
            }
        })
    }

    /**
     * A hit is delivered first and then refreshed from the network when it is at least
     * maxAgeMillis old. A miss goes straight to the network. A maxAgeMillis of 0 or less refreshes
     * every time.
     */
    fun loadWithMaxAge(cameraTag: String, target: ImageLoadCallback, maxAgeMillis: Long) {
        loadFromCache(cameraTag, target, maxAgeMillis, true, true)
    }

    /**
     * Skips the cache entirely, because a null entity makes loadFromNetworkIfNeeded fetch
     * unconditionally.
     */
    fun forceLoad(cameraTag: String, target: ImageLoadCallback, maxAgeMillis: Long) {
        logger.debug("force load for $cameraTag")
        loadFromNetworkIfNeeded(null, 0, target, cameraTag)
    }

    /**
     * The holder always gets a CACHE start, followed by either a CACHE failure or the cached
     * entity. The network step runs after that callback, and only when the flag is set. The
     * Boolean parameter shadows the method of the same name, so the calls go through
     * this@AbstractPreviewLoader.
     */
    private fun loadFromCache(
        cameraTag: String, holder: ImageLoadCallback,
        maxAgeMillis: Long, allowExpired: Boolean, loadFromNetworkIfNeeded: Boolean
    ) {
        logger.debug("onStarted from cache for $cameraTag")
        holder.onStarted(ImageLoadCallback.PreviewSource.CACHE, cameraTag)

        bitmapCache.get(cameraTag, allowExpired, object : BitmapCacheListener {

            override fun onNotFound(tag: String) {
                logger.debug("onNotFound from cache for $tag")

                holder.onFailed(ImageLoadCallback.PreviewSource.CACHE, tag)

                if (loadFromNetworkIfNeeded) {
                    this@AbstractPreviewLoader.loadFromNetworkIfNeeded(null, 0, holder, cameraTag)
                }
            }

            override fun onLoaded(tag: String, entity: CachedBitmap) {
                logger.debug("onLoaded from cache for $tag")
                holder.onLoaded(entity, tag, ImageLoadCallback.PreviewSource.CACHE)

                if (loadFromNetworkIfNeeded) {
                    this@AbstractPreviewLoader.loadFromNetworkIfNeeded(
                        entity,
                        maxAgeMillis,
                        holder,
                        cameraTag
                    )
                }
            }
        })
    }

    // Skips the network request when the cached entity is younger than the given max age
    private fun loadFromNetworkIfNeeded(
        entity: CachedBitmap?,
        maxAgeMillis: Long,
        callback: ImageLoadCallback,
        tag: String
    ) {
        // A fetch happens when there is no age limit, no entry, or an entry at least as old as the
        // limit. For example, with a limit of 60000 ms, an entry 30000 ms old is kept and one
        // 60000 ms old is refetched.
        if (maxAgeMillis <= 0 || entity == null || System.currentTimeMillis() - entity.timestamp >= maxAgeMillis) {
            loadFromNetwork(callback, tag)
        }
    }

    private fun loadFromNetwork(callback: ImageLoadCallback, cameraTag: String) {
        // Evicting before the add keeps the list at most maxQueuedRequests + 1 calls afterwards.
        cancelExceedingRequests()
        // With no API service, the callback gets a NETWORK failure without a NETWORK start, and
        // nothing is queued.
        val api = createZentarixNetworkSdk().api5Service
        if (api == null) {
            callback.onFailed(ImageLoadCallback.PreviewSource.NETWORK, cameraTag)
            return
        }

        val call = createCall(cameraTag, api)
        val listener = createListener(cameraTag, callback)

        // Registering the call before enqueue lets a later cancelExceedingRequests cancel it while
        // it is in flight, whether that eviction comes from this loader or another one sharing the
        // list.
        synchronized(requests) {
            requests.add(call)
        }

        // The subclass listener can report a NETWORK start again when the call reaches PREPARED.
        callback.onStarted(ImageLoadCallback.PreviewSource.NETWORK, cameraTag)

        call.enqueue(listener)
    }

    private fun cancelExceedingRequests() {
        synchronized(requests) {
            while (requests.size > maxQueuedRequests) {
                // Index 0 holds the earliest added call. The listeners ignore cancelled calls, so
                // that call's callback gets no result.
                requests.removeAt(0).cancel()
            }
        }
    }

    protected fun decodeBitmap(src: ByteArray): Bitmap? {
        // Options are only created when downsampling, and null options decode at full size. An
        // OutOfMemoryError is logged and turns into null, which the shown callers report as a
        // failure.
        val sampleSize = computeSampleSize(src)
        val opts: BitmapFactory.Options? =
            if (sampleSize > 1) BitmapFactory.Options().apply { inSampleSize = sampleSize } else null
        try {
            return BitmapFactory.decodeStream(ByteArrayInputStream(src), null, opts)
        } catch (e: OutOfMemoryError) {
            logger.error(e)
        }
        return null
    }

    /**
     * Called only after api5Service has been checked as non-null.
     */
    protected abstract fun createCall(tag: String, api5Service: Api5Service): NetworkCall<ResponseBody>

    /**
     * The returned listener receives the call's status updates through enqueue.
     */
    protected abstract fun createListener(cameraTag: String, target: ImageLoadCallback): CallStatusListener<ResponseBody>
}
