package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * Body of idam?op=SHARE.
 */
data class ShareByPhoneRequest(
    @SerializedName("user_phone_number")
    val user_phone_number: String,
    @SerializedName("camera_id")
    val camera_id: String,
    @SerializedName("permissions")
    val permissions: List<CameraPermissionTypes>,
)
