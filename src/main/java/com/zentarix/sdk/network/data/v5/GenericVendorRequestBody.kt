package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of device_models?op=LIST_GENERIC.
 */
data class GenericVendorRequestBody(
    @SerializedName("search")
    val search: String? = null,
    @SerializedName("with_models")
    val withModels: Boolean = false,
    /** Asks for this one vendor only. */
    @SerializedName("vendor_id")
    val vendorId: String? = null,
)
