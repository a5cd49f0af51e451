package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of live_preview?op=STREAM and voice_message?op=START: where to read or send the stream.
 */
data class LivePreviewChannel(
    @SerializedName("url")
    val url: String,
    @SerializedName("expires_at")
    val expiresAt: Long? = null,
)
