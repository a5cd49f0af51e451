package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A vendor whose cameras attach to the cloud directly.
 */
data class EmbeddedVendor(
    @SerializedName("id")
    override val id: String = "",
    @SerializedName("name")
    override val name: String = "",
    @SerializedName("models")
    val models: List<DeviceModel> = emptyList(),
    @SerializedName("logo_url")
    val logoUrl: String? = null,
    /** Where the vendor stands in the list of vendors; lower first. */
    @SerializedName("display_order")
    val displayOrder: Int = 0,
) : Vendor
