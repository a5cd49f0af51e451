package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A body naming one camera: {"camera_id": ...}.
 */
data class CameraIdRequest(
    @SerializedName("camera_id")
    val cameraId: String,
)
