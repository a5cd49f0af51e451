package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * A face recognised by a camera.
 */
data class FaceEvent(
    @SerializedName("id")
    val id: String,
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("face_id")
    val faceId: String? = null,
    @SerializedName("face_name")
    val faceName: String? = null,
    @SerializedName("time")
    val time: Double? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
)
