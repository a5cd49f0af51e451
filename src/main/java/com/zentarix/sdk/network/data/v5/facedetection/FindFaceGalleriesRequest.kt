package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * Body of face_galleries?op=FIND.
 */
data class FindFaceGalleriesRequest(
    @SerializedName("camera_id")
    val cameraId: String? = null,
)
