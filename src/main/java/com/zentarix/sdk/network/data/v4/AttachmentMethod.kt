package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * A way to attach a camera model.
 */
data class AttachmentMethod(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: AttachmentMethodType? = null,
    @SerializedName("name")
    val name: String? = null,
)
