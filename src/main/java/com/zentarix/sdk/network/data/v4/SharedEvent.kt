package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * A shared event clip (API v4 /shared_clips).
 */
data class SharedEvent(
    @SerializedName("token")
    val token: String,
    @SerializedName("event_id")
    val eventId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("preview_url")
    val previewUrl: String? = null,
    @SerializedName("created_at")
    val createdAt: Long? = null,
)
