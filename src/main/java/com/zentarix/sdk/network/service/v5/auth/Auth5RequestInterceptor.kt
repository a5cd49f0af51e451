/*
 * Rewrites outgoing requests that carry client credentials in the URL. Unless an Authorization
 * header is already set, client_id and client_secret move into a Basic header, and the rest of the
 * query becomes a form-encoded POST body sent to the URL with its query removed.
 */
package com.zentarix.sdk.network.service.v5.auth

import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.ByteString.Companion.toByteString

internal class Auth5RequestInterceptor : Interceptor {
    companion object {
        private val requestMediaType = "application/x-www-form-urlencoded".toMediaType()
        private val authCharset = Charset.forName("ISO-8859-1")
    }

    // Moves client credentials from the query into a Basic header and the rest of the query into a form body
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests that already have an Authorization header pass through unchanged, so a
        // rewritten request is not rewritten again.
        if (request.header("Authorization") != null) return chain.proceed(request)
        val id = request.url.queryParameter("client_id")
        val secret = request.url.queryParameter("client_secret")
        // With client_id=a and client_secret=b this encodes "a:b" as Latin-1 bytes and then
        // Base64; without a secret only "a" is encoded.
        val basicAuth = "$id${secret?.let { ":$it" } ?: ""}".toByteArray(authCharset).toByteString().base64()
        // For ?client_id=a&client_secret=b&grant_type=password the body becomes
        // grant_type=password; the non-null assertion throws if the URL has no query at all.
        val body = request.url.newBuilder().removeAllQueryParameters("client_id").removeAllQueryParameters("client_secret").build().encodedQuery!!.toRequestBody(
            requestMediaType)

        return request.newBuilder()
            .post(body)
            .url(request.url.newBuilder().query(null).build())
            .addHeader("Authorization", "Basic $basicAuth")
            .build()
            .let(chain::proceed)
    }
}
