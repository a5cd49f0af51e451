package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A device model: reply of device_models?op=RECOGNIZE.
 */
data class DeviceModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("vendor")
    val vendor: String? = null,
    @SerializedName("vendor_id")
    val vendorId: String? = null,
    @SerializedName("type")
    val type: DeviceType? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("attachment_methods")
    val attachmentMethods: List<String>? = null,
)
