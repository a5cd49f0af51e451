package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * Body of face_events?op=FIND.
 */
data class FindFaceEventsRequest(
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("gallery_id")
    val galleryId: String? = null,
    @SerializedName("start_time")
    val startTime: Long? = null,
    @SerializedName("end_time")
    val endTime: Long? = null,
    @SerializedName("limit")
    val limit: Int? = null,
)
