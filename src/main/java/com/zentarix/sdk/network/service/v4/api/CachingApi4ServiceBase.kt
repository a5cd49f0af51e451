/*
 * Declares two Retrofit GET endpoints, for camera vendors and for a single camera model. Each
 * request carries a Cache-Control max-stale header, so an HTTP cache may answer it with a response
 * up to MAX_STALE seconds stale.
 */
package com.zentarix.sdk.network.service.v4.api

import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor
import com.zentarix.sdk.network.networkcall.NetworkCall
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Cacheable version of API v4 service contract.
 */
interface CachingApi4ServiceBase {

    @GET("/camera_vendors")
    @Headers("Cache-Control: max-stale=$MAX_STALE")
    fun getCameraVendors(
        @Query("include_models") includeModels: Boolean,
        @Query("purpose") purpose: String
    ): NetworkCall<List<CameraVendor>>

    @GET("/camera_vendors/{vendorId}/camera_models/{modelId}")
    @Headers("Cache-Control: max-stale=$MAX_STALE")
    fun getCameraModel(
        @Path("vendorId") vendorId: String,
        @Path("modelId") modelId: String,
        @Query("purpose") purpose: String
    ): NetworkCall<CameraModel>

    companion object {
        // This must be a compile-time constant because it is interpolated into annotation strings,
        // and 3600 seconds allows a response up to one hour past freshness.
        private const val MAX_STALE = 3600
    }
}
