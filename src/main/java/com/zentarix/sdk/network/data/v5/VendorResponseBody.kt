/*
 * Wraps a vendor-list reply whose items callers read through unbox.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of device_models?op=LIST_EMBEDDED|LIST_GENERIC: {"items": [vendors]}.
 */
data class VendorResponseBody<T>(
    @SerializedName("items")
    val items: List<T>?,
) {
    /**
     * Null items give an empty list.
     */
    fun unbox(): List<T> = items.orEmpty()
}
