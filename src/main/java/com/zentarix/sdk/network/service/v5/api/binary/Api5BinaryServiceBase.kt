package com.zentarix.sdk.network.service.v5.api.binary

import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.AuthorizedStaticContent
import com.zentarix.sdk.network.service.annotation.ZentarixSignedRequest
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every call returns a raw ResponseBody, so image and clip bytes reach the caller without
 * decoding.
 */
interface Api5BinaryServiceBase {

    /**
     * Retrofit drops a query parameter whose value is null, so width and height are optional,
     * while qty and columns are always sent.
     */
    @AuthorizedStaticContent
    @GET("/events/{eventId}/thumbnails")
    fun getEventPreview(
        @Path("eventId") eventId: String,
        @Query("qty") qty: Int,
        @Query("width") width: Int?,
        @Query("height") height: Int?,
        @Query("columns") columns: Int
    ): NetworkCall<ResponseBody>

    /**
     * Get live preview image
     * @param cameraId camera id to get preview
     * @param imageQuality preview image quality
     */
    @ZentarixSignedRequest
    @GET("/cameras/{cameraId}/live_preview")
    fun getLivePreview(
        @Path("cameraId") cameraId: String,
        @Query("q") imageQuality: Int
    ): NetworkCall<ResponseBody>

    /**
     * @param url full request url
     */
    @AuthorizedStaticContent
    @GET
    fun getSimplePreview(@Url url: String): NetworkCall<ResponseBody>

    /**
     * @param url clip url
     * @param resolution clip resolution
     */
    @AuthorizedStaticContent
    @GET
    fun getVideoClip(
        @Url url: String,
        @Query("h") resolution: Int
    ): NetworkCall<ResponseBody>
}
