package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A vendor of generic (RTSP/ONVIF) cameras.
 */
data class GenericVendor(
    @SerializedName("id")
    override val id: String,
    @SerializedName("name")
    override val name: String,
    @SerializedName("logo_url")
    val logoUrl: String? = null,
    @SerializedName("models")
    val models: List<DeviceModel>? = null,
) : Vendor
