/*
 * Fetches a camera's live preview in ImageQuality.LOW through getLivePreview and decodes it on a
 * new thread, using the base class's downsampling. The bitmap is stored in the cache under the
 * bare camera tag, which is the key that getCachedBitmap and the cache paths read. Success or
 * failure is posted to the main thread through mainHandler, and status updates for cancelled calls
 * are dropped.
 */
package app.preview

import android.graphics.Bitmap
import app.preview.ImageLoadCallback.PreviewSource
import cache.CachedBitmap
import cache.PreviewCache
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import logging.Logger
import okhttp3.ResponseBody
import org.koin.core.component.inject

open class LivePreviewLoader(
    bitmapCache: PreviewCache,
    requests: MutableList<NetworkCall<*>>,
    maxStaticImageHeight: Int
) : AbstractPreviewLoader(bitmapCache, requests, maxStaticImageHeight) {
    private val logger: Logger by inject()

    override fun createCall(tag: String, api5Service: Api5Service): NetworkCall<ResponseBody> {
        return api5Service.getLivePreview(tag, ImageQuality.LOW.value)
    }

    override fun createListener(
        cameraTag: String,
        target: ImageLoadCallback
    ): CallStatusListener<ResponseBody> {
        // Each request gets a new listener that binds its callback and tag.
        return LivePreviewListener(target, cameraTag, this)
    }

    internal class LivePreviewListener(
        private val callback: ImageLoadCallback,
        private val cameraTag: String,
        private val loader: LivePreviewLoader
    ) : CallStatusListener<ResponseBody> {
        override fun onChanged(
            call: NetworkCall<ResponseBody>?,
            status: CallStatus,
            imageData: ResponseBody?,
            errorData: NetworkError?
        ) {
            // Evicted calls are cancelled, so they stop here without any callback.
            if (call!!.isCanceled) {
                return
            }
            // Each status matches at most one of these checks, and any other status is ignored.
            if (status === CallStatus.PREPARED) {
                callback.onStarted(PreviewSource.NETWORK, cameraTag)
            }
            if (status === CallStatus.SUCCEEDED) {
                // Body reading and decoding happen off the thread that reports status, and
                // decodeAndDeliver posts the result back.
                Thread { decodeAndDeliver(loader, imageData, cameraTag, callback) }.start()
            }
            if (status === CallStatus.FAILED) {
                loader.logger.debug("onFailed from network for $cameraTag")

                callback.onFailed(PreviewSource.NETWORK, cameraTag)
            }
        }

        companion object {
            /**
             * Lives in the companion, so it takes the loader explicitly and uses its decodeBitmap,
             * cache, logger and handler. Any throwable, including a null body hitting the !!
             * assertion, is logged and becomes one posted failure.
             */
            private fun decodeAndDeliver(
                loader: LivePreviewLoader,
                imageData: ResponseBody?,
                cameraTag: String,
                callback: ImageLoadCallback
            ) {
                try {
                    val data = imageData!!.bytes()
                    // Downsampled to maxStaticImageHeight. A null result covers both a failed
                    // decode and an OutOfMemoryError.
                    val bitmap = loader.decodeBitmap(data)
                    if (bitmap == null) {
                        loader.logger.debug("decode jpeg failed")
                        loader.mainHandler.post { notifyFailed(callback, cameraTag) }
                        return
                    }

                    // The cache write comes before the post, so getCachedBitmap already returns
                    // the new bitmap by the time onLoaded runs.
                    loader.bitmapCache.put(cameraTag, bitmap)
                    loader.logger.debug(
                        "onLoaded from network for " + cameraTag + ", bitmap=" + bitmap + ", thread = " + Thread.currentThread()
                    )
                    loader.mainHandler.post { notifyLoaded(callback, bitmap, cameraTag) }
                } catch (e: Throwable) {
                    loader.logger.error(e)

                    loader.mainHandler.post { notifyFailed(callback, cameraTag) }
                }
            }

            private fun notifyLoaded(callback: ImageLoadCallback, bitmap: Bitmap, cameraTag: String) {
                // Stamped with the current time, as a fresh network result.
                callback.onLoaded(
                    CachedBitmap(bitmap, System.currentTimeMillis()),
                    cameraTag,
                    PreviewSource.NETWORK
                )
            }

            private fun notifyFailed(callback: ImageLoadCallback, cameraTag: String) {
                callback.onFailed(PreviewSource.NETWORK, cameraTag)
            }
        }
    }
}
