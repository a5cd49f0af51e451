package app.preview

import android.content.Context
import android.graphics.Bitmap
import cache.BitmapCaches
import cache.PreviewCache
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import okhttp3.ResponseBody

/**
 * Loads a picture from a full preview URL (an event's or a face's preview). The URL is the cache
 * tag; decoding, caching and delivery are the live preview loader's.
 */
class PreviewUrlLoader(
    bitmapCache: PreviewCache,
    requests: MutableList<NetworkCall<*>>,
    maxStaticImageHeight: Int
) : LivePreviewLoader(bitmapCache, requests, maxStaticImageHeight) {

    override fun createCall(tag: String, api5Service: Api5Service): NetworkCall<ResponseBody> {
        return api5Service.getSimplePreview(tag)
    }

    companion object {

        /** The picture of [url] already in the shared cache, without starting a request. */
        fun getCachedPreview(url: String, applicationContext: Context): Bitmap? =
            BitmapCaches.getCache(applicationContext).getEntry(url)?.bitmap
    }
}
