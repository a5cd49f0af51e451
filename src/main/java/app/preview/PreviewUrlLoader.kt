package app.preview

import cache.PreviewCache
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import okhttp3.ResponseBody

/**
 * Loads a picture from the preview URL the cloud gave (a camera's or an event's): the URL is the
 * tag. Decoding, caching and delivery are the live preview's.
 */
class PreviewUrlLoader(
    bitmapCache: PreviewCache,
    requests: MutableList<NetworkCall<*>>,
    maxStaticImageHeight: Int
) : LivePreviewLoader(bitmapCache, requests, maxStaticImageHeight) {

    override fun createCall(tag: String, api5Service: Api5Service): NetworkCall<ResponseBody> =
        api5Service.getSimplePreview(tag)
}
