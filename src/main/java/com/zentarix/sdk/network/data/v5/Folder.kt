package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A folder (group) of cameras: {"id", "owner", "name", "parent_id", "children": [{"type":
 * "folder"|"camera", "id"}]}.
 */
data class Folder(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("owner")
    val ownerId: String? = null,
    @SerializedName("owner_name")
    val ownerName: String? = null,
    @SerializedName("parent_id")
    val parentId: String? = null,
    @SerializedName("children")
    val children: List<FolderChild>? = null,
) {
    /** The cameras right in this folder. */
    val cameraIds: List<String> get() = children.orEmpty().filter { it.type == FolderChild.CAMERA }.map { it.id }

    /** The folders right in this folder. */
    val subfolderIds: List<String> get() = children.orEmpty().filter { it.type == FolderChild.FOLDER }.map { it.id }

    /** The user's root folder has no parent. */
    val isOwnerRoot: Boolean get() = parentId == null
}

/** A camera or folder in a folder. */
data class FolderChild(
    @SerializedName("type") val type: String,
    @SerializedName("id") val id: String,
) {
    companion object {
        const val CAMERA = "camera"
        const val FOLDER = "folder"
    }
}
