package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A stream URL: reply of cameras/{id}/live_stream?expect=body.
 */
data class VideoUrl(
    @SerializedName("url")
    val url: String,
)
