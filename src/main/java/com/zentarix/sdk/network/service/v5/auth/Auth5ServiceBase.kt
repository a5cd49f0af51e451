package com.zentarix.sdk.network.service.v5.auth

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Both methods post the same form to the same path, and each call supplies its own Authorization
 * header.
 */
interface Auth5ServiceBase {

    /**
     * Request new @Secret [AccessToken]
     * @param authorization Basic Authorization from clientId + clientSecret for [Auth5ServiceBase]
     * @param fields DumbMap with request fields
     */
    @NoAuth
    @POST("/auth/oauth/token")
    @FormUrlEncoded
    fun accessTokenOperation(@Header("Authorization") authorization: String, @FieldMap fields: Map<String, String>): NetworkCall<AccessToken>

    /**
     * Request new @Secret [AccessToken]
     * @param authorization Basic Authorization from clientId + clientSecret for [Auth5ServiceBase]
     * @param fields DumbMap with request fields
     */
    @NoAuth
    @POST("/auth/oauth/token")
    @FormUrlEncoded
    fun requestAccessToken(@Header("Authorization") authorization: String, @FieldMap fields: Map<String, String>): NetworkCall<AccessToken>
}
