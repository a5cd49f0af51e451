package com.zentarix.sdk.network.service.v4

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v4.api.CachingApi4ServiceBase
import com.zentarix.sdk.network.service.v4.publicaccess.PublicAccessApi4ServiceBase
import com.zentarix.sdk.network.service.v4.streaming.StreamingApi4ServiceBase
import logging.Logger
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The legacy API v4: the user's calls ([Api4ServiceBase], with the session id), the calls without
 * a user ([PublicAccessApi4ServiceBase]), the cached vendor lists ([CachingApi4ServiceBase]) and
 * the camera plugins on the streaming host ([StreamingApi4ServiceBase]). Replies come in the
 * {"success": ..., "response": ...} envelope, which [PublicApi4RequestInterceptor] removes.
 */
class Api4Service private constructor(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val log: Logger,
    base: Api4ServiceBase,
    publicAccess: PublicAccessApi4ServiceBase,
    caching: CachingApi4ServiceBase,
    streaming: StreamingApi4ServiceBase,
) : Api4ServiceBase by base,
    PublicAccessApi4ServiceBase by publicAccess,
    CachingApi4ServiceBase by caching,
    StreamingApi4ServiceBase by streaming {

    constructor(zentarixNetworkSdk: ZentarixNetworkSdk, log: Logger) : this(
        zentarixNetworkSdk,
        log,
        zentarixNetworkSdk.v4Builder(zentarixNetworkSdk.baseApiUrl).build(Api4ServiceBase::class.java),
        zentarixNetworkSdk.v4Builder(zentarixNetworkSdk.baseApiUrl).build(PublicAccessApi4ServiceBase::class.java),
        zentarixNetworkSdk.v4Builder(zentarixNetworkSdk.baseApiUrl).build(CachingApi4ServiceBase::class.java),
        zentarixNetworkSdk.v4Builder(zentarixNetworkSdk.videoServerUrl).build(StreamingApi4ServiceBase::class.java),
    )

    /**
     * Gives [listener] the URL of a camera's live FLV stream on the streaming host, with the
     * session id (used for cameras shared read-only).
     */
    fun requestPublicLiveStreamUrl(
        listener: CallStatusListener<VideoUrl>,
        cameraId: String,
        imageQuality: ImageQuality,
        videoCodecs: String,
        audioCodecs: String,
    ) {
        try {
            val url = zentarixNetworkSdk.videoServerUrl.toHttpUrl().newBuilder()
                .addPathSegments("flv/live")
                .addQueryParameter("camera", cameraId)
                .addQueryParameter("q", imageQuality.value.toString())
                .addQueryParameter("vcodec", videoCodecs)
                .addQueryParameter("acodec", audioCodecs)
                .addQueryParameter(PublicApi4RequestInterceptor.commonSessionIdParam, zentarixNetworkSdk.accessTokenId)
                .build()
            log.log("public live stream url for camera $cameraId")
            listener.onChanged(null, CallStatusListener.CallStatus.SUCCEEDED, VideoUrl(url.toString()), null)
        } catch (e: Exception) {
            listener.onChanged(null, CallStatusListener.CallStatus.FAILED, null, ExceptionError(e))
        }
    }

    private companion object {
        fun ZentarixNetworkSdk.v4Builder(url: String) =
            serviceBuilder(url).interceptor(PublicApi4RequestInterceptor(this))
    }
}
