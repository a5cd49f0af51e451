/*
 * Replaces the values of the named query parameters with a fixed placeholder and leaves names
 * absent from the URL alone.
 */
package com.zentarix.sdk.network.utils

import okhttp3.HttpUrl

private const val SHADOWED_VALUE = "SHADOWED"

fun HttpUrl.shadowQueryParam(params: List<String>): HttpUrl {
    return newBuilder().shadowQueryParam(params).build()
}

fun HttpUrl.Builder.shadowQueryParam(params: List<String>): HttpUrl.Builder {
    // setQueryParameter replaces all repeated values of a name with one placeholder.
    params.intersect(build().queryParameterNames).forEach { paramName ->
        setQueryParameter(paramName, SHADOWED_VALUE)
    }
    return this
}
