/*
 * Fetches an event's sprite image through getEventPreview, sized from the default
 * EventPreviewParams, and decodes it on a new thread. The decode uses no sample size, since the
 * base class gets Int.MAX_VALUE as its height limit. The bitmap is stored in the cache under the
 * tag with a sprite_ prefix, and success or failure is posted to the main thread through
 * mainHandler. Cancelled calls are ignored, so evicted requests produce no callbacks, and
 * getCachedSprite reads entries back by the prefixed key.
 */
package app.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.preview.ImageLoadCallback.PreviewSource
import cache.BitmapCaches
import cache.CachedBitmap
import cache.PreviewCache
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import java.io.ByteArrayInputStream
import java.io.InputStream
import logging.Logger
import okhttp3.ResponseBody
import org.koin.core.component.inject

internal class EventSpriteLoader(
    bitmapCache: PreviewCache,
    requests: MutableList<NetworkCall<*>>,
    private val userDataCache: UserDataCache,
    private val applicationContext: Context,
) : AbstractPreviewLoader(bitmapCache, requests, Int.MAX_VALUE) {

    /**
     * Resolved once at construction and read by each createCall.
     */
    private var previewParams: EventPreviewParams

    private val logger: Logger by inject()

    init {
        previewParams = EventPreviewParams.resolveDefault(applicationContext)
    }

    override fun createCall(
        eventId: String,
        api5Service: Api5Service
    ): NetworkCall<ResponseBody> {
        // A zero size is sent as null. The default width of -1 and a height of up to 360 are sent
        // unchanged.
        val width = if (previewParams.width == 0) null else previewParams.width
        val height = if (previewParams.height == 0) null else previewParams.height
        val usedApi = createZentarixNetworkSdk().api5Service!!
        return usedApi.getEventPreview(eventId, previewParams.qty, width, height, 1)
    }

    override fun createListener(
        cameraTag: String,
        target: ImageLoadCallback
    ): CallStatusListener<ResponseBody> {
        return object : CallStatusListener<ResponseBody> {
            override fun onChanged(
                call: NetworkCall<ResponseBody>?,
                status: CallStatus,
                imageData: ResponseBody?,
                errorData: NetworkError?
            ) {
                // A call cancelled by request eviction stops here with no callback, and a null
                // call throws.
                if (call!!.isCanceled) {
                    return
                }
                when (status) {
                    CallStatus.PREPARED -> {
                        logger.debug("onStarted from network for $cameraTag")
                        target.onStarted(PreviewSource.NETWORK, cameraTag)
                    }
                    CallStatus.SUCCEEDED -> {
                        // Reading the body and decoding run on a separate thread, and the results
                        // come back through mainHandler.
                        Thread { decodeSprite(imageData, this@EventSpriteLoader, target, cameraTag) }.start()
                    }
                    CallStatus.FAILED -> {
                        logger.debug("onFailed from network for $cameraTag")

                        target.onFailed(PreviewSource.NETWORK, cameraTag)
                    }
                    else -> {
                    }
                }
            }

            /**
             * Each path posts exactly one callback to the main thread: a failure for a null decode
             * or any throwable, otherwise onLoaded after the cache write.
             */
            private fun decodeSprite(
                imageData: ResponseBody?,
                loader: EventSpriteLoader,
                callback: ImageLoadCallback,
                cameraTag: String
            ) {
                var inputStream : InputStream? = null
                try {
                    val data = imageData!!.bytes()
                    inputStream = ByteArrayInputStream(data)
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    if (bitmap == null) {
                        loader.logger.debug("decode jpeg failed")

                        loader.mainHandler.post { callback.onFailed(PreviewSource.NETWORK, cameraTag) }
                        return
                    }
                    // Stored under the sprite_ prefix, which is the key getCachedSprite reads.
                    loader.bitmapCache.put("sprite_$cameraTag", bitmap)
                    loader.mainHandler.post { notifyLoaded(callback, bitmap, cameraTag) }
                } catch (e: Throwable) {
                    // A null body or a decode error ends here, is logged and is reported as failed.
                    loader.logger.error(e)
                    loader.mainHandler.post { callback.onFailed(PreviewSource.NETWORK, cameraTag) }
                } finally {
                    if (inputStream != null) {
                        // Closed whether the decode succeeded, returned null or threw.
                        inputStream.close()
                    }
                }
            }

            private fun notifyLoaded(callback: ImageLoadCallback, bitmap: Bitmap, cameraTag: String) {
                // The entity is stamped with the current time, as a fresh network result.
                callback.onLoaded(
                    CachedBitmap(bitmap, System.currentTimeMillis()),
                    cameraTag,
                    PreviewSource.NETWORK
                )
            }
        }
    }

    companion object {

        fun getCachedSprite(eventId: String, applicationContext: Context): Bitmap? {
            // Reads the entry without starting a load or any callback, and returns null when no
            // entry exists for the prefixed key.
            val entity = BitmapCaches.getCache(applicationContext).getEntry("sprite_$eventId")
            return entity?.bitmap
        }
    }
}
