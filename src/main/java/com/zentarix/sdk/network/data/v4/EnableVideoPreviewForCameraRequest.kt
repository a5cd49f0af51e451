package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * Body of .../services/event_clips (API v4).
 */
data class EnableVideoPreviewForCameraRequest(
    @SerializedName("value")
    val value: Boolean,
)
