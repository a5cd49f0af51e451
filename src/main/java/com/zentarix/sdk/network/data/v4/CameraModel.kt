package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.utils.AttachmentMethodsObjectedArray
import com.zentarix.sdk.network.utils.ConnectionSchemeObjectsObjectedArray

/**
 * A camera model (API v4).
 */
data class CameraModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("vendor_id")
    val vendorId: String? = null,
    @SerializedName("form_factor")
    val formFactor: CameraFormFactor? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("attachment_methods")
    val attachmentMethods: AttachmentMethodsObjectedArray? = null,
    @SerializedName("connection_schemes")
    val connectionSchemes: ConnectionSchemeObjectsObjectedArray? = null,
)
