/*
 * An OkHttp interceptor that adapts each outgoing request through the base class. It then rewrites
 * successful v5 responses so that the body holds only the stripped payload, not the whole
 * envelope. Responses with a status other than 200 reach the caller unchanged, as do bodies that
 * are not a successful v5 envelope.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class Api5RequestInterceptor(
    isSigningRequired: Boolean,
    private val log: (String) -> Unit,
    accessTokenProvider: () -> AccessToken?
) : Api5RequestInterceptorBase(isSigningRequired, accessTokenProvider) {

    private val jsonMediaType = "application/json".toMediaType()

    /**
     * Falls back to the original text when the envelope is rejected or its payload strips to null,
     * so a body is never replaced with nothing.
     */
    private fun adaptResponse(originString: String, isItemsStripAllowed: Boolean = true): String {
        val baseResponse = Api5BaseResponse.valueOf(originString)
        val adaptedString = baseResponse?.strip(isItemsStripAllowed)
        log("okhttp isItemsStripAllowed: $isItemsStripAllowed, baseResponse not null=${baseResponse != null}, stripped not null=${adaptedString != null}")
        return adaptedString ?: originString
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val modifiedRequest = adapt(originRequest)
        val originResponse = chain.proceed(modifiedRequest)

        if (originResponse.code != 200)
            return originResponse

        // Reading the body consumes it, which is why a new body must be attached to the rebuilt
        // response below.
        val originResponseString = originResponse.body?.string()
        log("okhttp got data, size: ${originResponseString?.length}")

        val responseBuilder = originResponse.newBuilder()

        originResponseString?.also {
            val originResponseUrl = originResponse.request.url

            // Whether list stripping applies is decided separately for each response URL.
            val isItemsStripAllowed = ZentarixNetworkSdk.isItemsStripAllowed(originResponseUrl)

            val newResponseString = adaptResponse(it, isItemsStripAllowed)

            log("okhttp newResponse, size: ${newResponseString.length}")

            // The replacement body is always labelled application/json, whatever content type the
            // server sent.
            responseBuilder.body(newResponseString.toResponseBody(jsonMediaType))
        }

        return responseBuilder.build()
    }

}
