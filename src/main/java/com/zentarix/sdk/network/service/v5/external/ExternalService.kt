/*
 * Sends GET and POST requests to any absolute URL through the SDK's service builder. Each request
 * is built against fakeBaseUrl with the real target in the "url" query parameter, and the attached
 * interceptor, seeing fakeBaseUrlHost, rewrites the request to that target.
 */
package com.zentarix.sdk.network.service.v5.external

import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import okhttp3.HttpUrl
import okhttp3.ResponseBody

class ExternalService(zentarixNetworkSdk: ZentarixNetworkSdk) {
    private val fakeBaseUrlHost = "direct-service.v5.service.network.sdk.example.com"
    private val fakeBaseUrl = "http://$fakeBaseUrlHost"
    private val base = zentarixNetworkSdk.serviceBuilder(fakeBaseUrl)
        .interceptor(ExternalServiceRequestInterceptor(fakeBaseUrlHost))
        .buildBinary(ExternalServiceBase::class.java)

    fun get(url: HttpUrl): NetworkCall<ResponseBody> = get(url.toString())

    fun get(url: String): NetworkCall<ResponseBody> = base.get(url)

    fun <T> post(url: HttpUrl, body: T): NetworkCall<ResponseBody> = base.post(url.toString(), body)
}
