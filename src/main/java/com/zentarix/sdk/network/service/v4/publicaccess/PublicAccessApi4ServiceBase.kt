/*
 * Declares four Retrofit endpoints, each marked @NoAuth: two GET lookups keyed by query
 * parameters, and two POSTs for registration and password restore.
 */
package com.zentarix.sdk.network.service.v4.publicaccess

import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.data.v4.PublicCameraInfo
import com.zentarix.sdk.network.data.v4.RegisteredUser
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Public access API v4 service methods.
 */
interface PublicAccessApi4ServiceBase {

    @NoAuth
    @GET("/inner/partners/info")
    fun getPartnerInfo(@Query("partnerId") partnerId: String): NetworkCall<PartnerInfo>

    @NoAuth
    @GET("/inner/tv/cameras/info")
    fun getPublicCameraInfo(
        @Query("server") server: String,
        @Query("camera") camera: Int
    ): NetworkCall<PublicCameraInfo>

    /**
     * The RequestBody is sent as given, so the caller builds both its content and its media type.
     */
    @NoAuth
    @POST("/public/registration")
    fun signUpUser(@Body secretParams: RequestBody): NetworkCall<RegisteredUser>

    /**
     * The login travels as a query parameter rather than in a body, and the Void? type means no
     * response payload is read.
     */
    @NoAuth
    @POST("/public/password/request")
    fun restorePassword(@Query("login") login: String): NetworkCall<Void?>

}
