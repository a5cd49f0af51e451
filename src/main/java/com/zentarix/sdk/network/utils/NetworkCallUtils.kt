/*
 * Classifies token requests. Any request whose path contains the OAuth token endpoint counts, and
 * among those, refresh requests are found by scanning the serialized body for refresh_token
 * without password.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.networkcall.NetworkCall
import java.io.ByteArrayOutputStream
import okio.Buffer

object NetworkCallUtils {
    @JvmStatic
    fun isAccessTokenRequest(call: NetworkCall<*>): Boolean {
        return call.request().url.path().contains("/auth/oauth/token")
    }

    @JvmStatic
    fun isRefreshTokenRequest(call: NetworkCall<*>): Boolean {
        if (!isAccessTokenRequest(call)) {
            return false
        }
        val requestBuffer = Buffer()
        val requestBufferStream = ByteArrayOutputStream()
        // A request without a body yields an empty string, so it is never counted as a refresh.
        call.request().body?.writeTo(requestBuffer)
        requestBuffer.writeTo(requestBufferStream)
        val data = requestBufferStream.toByteArray()
        val body = String(data)
        return body.contains("refresh_token") && !body.contains("password")
    }
}
