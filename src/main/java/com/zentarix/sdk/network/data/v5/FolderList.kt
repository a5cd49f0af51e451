package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A list of folders.
 */
data class FolderList(
    @SerializedName("items")
    val items: List<Folder>? = null,
) {
    /** The folder with [id] in the list, or null. */
    fun findFolder(id: String): Folder? = items?.find { it.id == id }

    /** The user's own root folder (the one without a parent), or null. */
    fun findOwnRootFolder(): Folder? = items?.find { it.isOwnerRoot }

    /** Folders of other owners whose parent is not in the list: the tops of what is shared with [userId]. */
    fun findSharedRootFolders(userId: String): List<Folder> =
        items.orEmpty().filter { it.ownerId != userId && !it.isOwnerRoot && findFolder(it.parentId!!) == null }

    /** The folders that hold the camera [cameraId] directly. */
    fun findFoldersWithCamera(cameraId: String): List<Folder> = items.orEmpty().filter { cameraId in it.cameraIds }
}
