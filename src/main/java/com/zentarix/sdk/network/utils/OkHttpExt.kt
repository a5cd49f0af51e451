/*
 * Small OkHttp helpers rebuild a URL with one extra query parameter, join encoded path segments
 * into a path, and read a request body as UTF-8 text.
 */
package com.zentarix.sdk.network.utils

import okhttp3.HttpUrl
import okhttp3.RequestBody
import okio.Buffer

/**
 * Segments stay percent-encoded, so segments a and b%20c give /a/b%20c.
 */
internal fun HttpUrl.path() =
    encodedPathSegments.joinToString(prefix = "/", separator = "/")

internal fun HttpUrl.withEncodedParamAdded(name: String, value: String) =
    newBuilder().addEncodedQueryParameter(name, value).build()

internal fun HttpUrl.withParamAdded(name: String, value: String) =
    newBuilder().addQueryParameter(name, value).build()

internal fun RequestBody.string(): String {
    val buffer = Buffer()
    this.writeTo(buffer)
    return buffer.readUtf8()
}
