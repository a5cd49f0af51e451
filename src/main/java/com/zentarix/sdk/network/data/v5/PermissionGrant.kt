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
    @SerializedName("object_type")
    val objectTypeValue: String? = null,
    @SerializedName("object_id")
    val objectIdValue: String? = null,
    /** The name of the user who shared the camera or folder. */
    @SerializedName("owner_name")
    val ownerName: String? = null,
) {
    /** What is shared: "camera", or "folder" when the camera is shared through a folder. */
    val objectType: String get() = objectTypeValue ?: if (folderId != null) "folder" else "camera"

    /** The id of the shared camera or folder. */
    val objectId: String get() = objectIdValue ?: folderId ?: cameraId.orEmpty()
}
