package com.zentarix.sdk.network.service.v5.api.binary

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.v5.api.Api5RequestInterceptorBase
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor for binary requests to the cloud
 *
 * @param isSigningRequired indicator for sign request in the interceptor
 * @param accessTokenProvider lambda for getting access tokens to sign requests
 * @see Api5RequestInterceptorBase
 */
class Api5BinaryRequestInterceptor(
    isSigningRequired: Boolean,
    accessTokenProvider: () -> AccessToken?
) : Api5RequestInterceptorBase(isSigningRequired, accessTokenProvider) {

    /**
     * Each request is passed through adapt from Api5RequestInterceptorBase before it is sent on,
     * and the chain's response is returned unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val origRequest = chain.request()
        return chain.proceed(adapt(origRequest))
    }
}
