package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of events?op=GET_TYPES.
 */
data class EventTypesRequest(
    @SerializedName("camera_ids")
    val cameraIds: List<String>? = null,
)
