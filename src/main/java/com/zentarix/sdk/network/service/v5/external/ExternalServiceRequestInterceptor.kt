package com.zentarix.sdk.network.service.v5.external

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ExternalServiceRequestInterceptor(private val fakeBaseUrlHost: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Requests to the fake host carry the real target in the "url" query parameter
        val request = chain.request().let { request ->
            if (request.url.host == fakeBaseUrlHost) {
                // A fake-host request without a "url" parameter throws NullPointerException. A
                // value OkHttp cannot parse as http or https throws IllegalArgumentException.
                val realUrl = request.url.queryParameter("url")!!
                request.newBuilder().url(realUrl).build()
            } else {
                // Requests to any other host pass through unchanged.
                request
            }
        }
        return chain.proceed(request)
    }
}
