package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A vendor whose cameras attach to the cloud directly.
 */
data class EmbeddedVendor(
    @SerializedName("id")
    override val id: String,
    @SerializedName("name")
    override val name: String,
    @SerializedName("models")
    val models: List<DeviceModel>? = null,
    @SerializedName("logo_url")
    val logoUrl: String? = null,
) : Vendor
