/*
 * Declares the Retrofit endpoints for FCM; all three POST JSON to the same path and differ only in
 * body type.
 */
package com.zentarix.sdk.network.service.firebase

import com.zentarix.sdk.network.data.v5.firebase.FirebaseDoorbellCallingMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseMessage

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Each method returns the raw response body, so parsing it is left to the caller.
 */
interface FirebaseServiceBase {

    /**
     * The Authorization value is sent exactly as passed, so any needed prefix must already be in
     * it.
     */
    @POST("/fcm/send")
    @Headers("Content-Type: application/json")
    fun sendMessage(@Body message: FirebaseMessage, @Header("Authorization") authKey: String): Call<ResponseBody>

    @POST("/fcm/send")
    @Headers("Content-Type: application/json")
    fun sendDoorbellCallMessage(@Body message: FirebaseDoorbellCallingMessage, @Header("Authorization") authKey: String): Call<ResponseBody>

    @POST("/fcm/send")
    @Headers("Content-Type: application/json")
    fun sendFaceMessage(@Body message: FirebaseFaceMessage, @Header("Authorization") authKey: String): Call<ResponseBody>
}
