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
}
