package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * Body of face_event_subscriptions?op=FIND.
 */
data class FindFaceEventsSubscriptionRequest(
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("limit")
    val limit: Int? = null,
    @SerializedName("owner_id")
    val ownerId: String? = null,
)
