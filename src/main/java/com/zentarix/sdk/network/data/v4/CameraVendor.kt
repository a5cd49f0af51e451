package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.utils.CameraModelsObjectedArray

/**
 * A camera vendor (API v4 /camera_vendors).
 */
data class CameraVendor(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("models")
    val models: CameraModelsObjectedArray? = null,
    @SerializedName("logo_url")
    val logoUrl: String? = null,
)
