package com.zentarix.sdk.network.service

import okhttp3.logging.HttpLoggingInterceptor

/**
 * How much of each HTTP exchange the SDK logs.
 */
enum class HttpLogLevel(internal val level: HttpLoggingInterceptor.Level) {
    NONE(HttpLoggingInterceptor.Level.NONE),
    BASIC(HttpLoggingInterceptor.Level.BASIC),
    HEADERS(HttpLoggingInterceptor.Level.HEADERS),
    BODY(HttpLoggingInterceptor.Level.BODY),
}
