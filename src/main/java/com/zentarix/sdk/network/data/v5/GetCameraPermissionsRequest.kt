package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of permission_grants?op=FIND.
 */
data class GetCameraPermissionsRequest(
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("grantee_id")
    val granteeId: String? = null,
)
