package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * Reply of face_events?op=FIND.
 */
data class FaceEventList(
    @SerializedName("items")
    val items: List<FaceEvent>? = null,
)
