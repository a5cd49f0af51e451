package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * A subscription to face events.
 */
data class FaceEventsSubscription(
    @SerializedName("id")
    val id: String,
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("gallery_id")
    val galleryId: String? = null,
)
