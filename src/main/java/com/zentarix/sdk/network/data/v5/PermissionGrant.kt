package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A right given on a camera: to whom and which.
 */
data class PermissionGrant(
    @SerializedName("id")
    val id: String,
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("grantee_id")
    val granteeId: String? = null,
    @SerializedName("grantee_type")
    val granteeType: String? = null,
    @SerializedName("grantee_name")
    val granteeName: String? = null,
    @SerializedName("permission")
    val permission: String? = null,
    @SerializedName("folder_id")
    val folderId: String? = null,
)
