package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * One camera share of /public/roster/share (API v4).
 */
data class ShareCameraRequest(
    @SerializedName("server")
    val server: String,
    @SerializedName("camera")
    val camera: Int,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("permissions")
    val permissions: List<CameraPermissionTypes>,
)
