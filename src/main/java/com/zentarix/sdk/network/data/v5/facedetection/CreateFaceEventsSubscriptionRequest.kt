package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * Body of face_event_subscriptions?op=CREATE.
 */
data class CreateFaceEventsSubscriptionRequest(
    @SerializedName("camera_id")
    val cameraId: String,
    @SerializedName("gallery_id")
    val galleryId: String? = null,
)
