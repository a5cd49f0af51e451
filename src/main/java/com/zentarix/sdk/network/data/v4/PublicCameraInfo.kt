package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * A public camera (API v4 /inner/tv/cameras/info).
 */
data class PublicCameraInfo(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("online")
    val online: Boolean = false,
    @SerializedName("preview_url")
    val previewUrl: String? = null,
    @SerializedName("stream_url")
    val streamUrl: String? = null,
)
