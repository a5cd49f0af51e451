package com.zentarix.sdk.network.service.v5.api

import okhttp3.Request

/**
 * Declared as a fun interface, so a lambda taking and returning an okhttp3 Request can implement
 * it.
 */
fun interface RequestAdapter {
    /**
     * Adapt request before send
     * @return Adapted request
     */
    fun adapt(request: Request): Request
}
