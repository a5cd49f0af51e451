package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * Who a camera is shared with and which rights (API v4 /public/roster/share).
 */
data class GranteePermissions(
    @SerializedName("grantee_id")
    val granteeId: String? = null,
    @SerializedName("grantee_name")
    val granteeName: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("permissions")
    val permissions: List<CameraPermissionTypes>? = null,
)
