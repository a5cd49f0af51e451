package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.annotation.AuthorizationMethod
import com.zentarix.sdk.network.service.annotation.authorizationMethod
import com.zentarix.sdk.network.service.annotation.isSigningRequired
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * [Interceptor] for adding authorization data into [Request].
 *
 * Adds [AccessToken] as a query parameter or as an authorization header, depending on the
 * request's [AuthorizationMethod], and signs the request when signing is required.
 */
public class Api5AuthorizationInterceptor(
    private val isSigningRequired: Boolean,
    private val accessTokenProvider: () -> AccessToken?,
) : Interceptor, RequestAdapter {

    //region RequestAdapter
    override fun adapt(request: Request): Request {
        val authorizedRequest = when (request.authorizationMethod) {
            AuthorizationMethod.NONE -> request
            AuthorizationMethod.QUERY_TOKEN -> injectAccessToken(request)
            AuthorizationMethod.AUTHORIZATION_HEADER -> withHeaderAuth(request)
        }
        // The provider is queried again here, separately from the lookup made while adding the
        // token.
        val accessToken = accessTokenProvider()
        // Signing needs all three: the interceptor-wide flag, the request's own annotation and a
        // token able to sign with its secret. Otherwise the request is sent unsigned.
        return if (isSigningRequired && request.isSigningRequired && accessToken?.canSignWithSecret == true) {
            // Signs the already authorized request, so the signature also covers the added token
            // parameter or header.
            accessToken.requestSigner.signRequest(authorizedRequest)
        } else authorizedRequest
    }
    //endregion

    //region Interceptor
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(adapt(request))
    }

    private fun injectAccessToken(request: Request): Request {
        with(request.newBuilder()) {
            val requestUrl = request.url
            // if query contains other token we just proxy it to API
            if (requestUrl.queryParameter("access_token") == null) {
                val accessTokenValue: String? = accessTokenProvider()?.id
                // With no token the URL is left unchanged and the request goes out without
                // authorization.
                if (accessTokenValue != null) {
                    url(requestUrl.newBuilder().addQueryParameter("access_token", accessTokenValue).build())
                }
            }
            return build()
        }
    }

    private fun withHeaderAuth(request: Request): Request {
        val accessTokenValue: String? = accessTokenProvider()?.id
        return if (accessTokenValue != null) {
            // header() replaces any Authorization header already on the request rather than adding
            // a second one.
            request.newBuilder()
                .header("Authorization", "Bearer " + accessTokenValue)
                .build()
        } else {
            request
        }
    }
    //endregion

}
