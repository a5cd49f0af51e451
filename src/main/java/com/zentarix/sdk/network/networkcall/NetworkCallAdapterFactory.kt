/*
 * Lets Retrofit service methods return NetworkCall<T>. The adapter names T as the body type for
 * the converters, and adapt wraps each Retrofit Call with the SDK, the logger and whether its
 * request needs auth.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.isAuthRequired
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import logging.Logger
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Lets Retrofit interfaces return [NetworkCall]: each Retrofit call is wrapped with the SDK it
 * belongs to (for retries, token refresh and timeouts).
 */
internal class NetworkCallAdapterFactory(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val log: Logger,
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its next factory for any other return type.
        if (getRawType(returnType) != NetworkCall::class.java) return null
        check(returnType is ParameterizedType) { "NetworkCall must be NetworkCall<T>" }
        // For NetworkCall<out Foo>, the upper bound Foo is the type the converters parse.
        val responseType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<Any?, NetworkCall<Any?>> {
            override fun responseType(): Type = responseType

            // Auth is judged from each call's own request.
            override fun adapt(call: Call<Any?>): NetworkCall<Any?> =
                NetworkCall(zentarixNetworkSdk, call, call.request().isAuthRequired, log)
        }
    }
}
