/*
 * Declares the two calls ExternalService makes, a GET and a POST, each passing the target address
 * as the "url" query parameter and marked @NoAuth.
 */
package com.zentarix.sdk.network.service.v5.external

import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ExternalServiceBase {
    @NoAuth
    @GET("{url}")
    fun get(@Query("url") url: String): NetworkCall<ResponseBody>

    @NoAuth
    @POST("{url}")
    fun post(@Query("url") url: String, @Body body: Any?): NetworkCall<ResponseBody>
}
