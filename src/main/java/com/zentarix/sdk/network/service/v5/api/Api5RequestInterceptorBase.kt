/*
 * Prepares outgoing v5 requests. A request that needs authentication gets an access_token query
 * parameter. Then, if signing is enabled both for this interceptor and for the request, the
 * token's signer signs the result.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.annotation.isAuthRequired
import com.zentarix.sdk.network.service.annotation.isSigningRequired
import okhttp3.Interceptor
import okhttp3.Request

abstract class Api5RequestInterceptorBase(
    private val isSigningRequired: Boolean,
    private val accessTokenProvider: () -> AccessToken?
) : Interceptor, RequestAdapter {

    private fun injectAccessToken(request: Request): Request {
        val requestBuilder = request.newBuilder()
        val requestUrl = request.url
        // An access_token already in the URL is kept and never duplicated. If the provider returns
        // null, or a token whose id is null, the URL is left as it is.
        if (requestUrl.queryParameter("access_token") == null) {
            val accessToken = accessTokenProvider()?.id
            if (accessToken != null) {
                val builder = requestUrl.newBuilder()
                builder.addQueryParameter("access_token", accessToken)
                requestBuilder.url(builder.build())
            }
        }
        return requestBuilder.build()
    }

    override fun adapt(request: Request): Request {
        // Injection happens before signing, so the signer receives the URL that will actually be
        // sent, including the token parameter.
        val requestWithAccessToken = if (request.isAuthRequired) {
            injectAccessToken(request)
        } else {
            request
        }

        // The provider is called again here. Signing needs a non-null token that reports
        // canSignWithSecret; otherwise the request goes out unsigned.
        val accessToken = accessTokenProvider()
        return if (isSigningRequired
            && request.isSigningRequired
            && accessToken != null
            && accessToken.canSignWithSecret) {

            val signer = accessToken.requestSigner

            signer.signRequest(requestWithAccessToken)
        } else {
            requestWithAccessToken
        }
    }

}
