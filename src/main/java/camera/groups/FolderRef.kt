/*
 * Folder reference chained to its parent, printing as its bare folder id.
 */
package camera.groups

sealed class FolderRef(
        val folderId: String,
        val parentFolderRef: FolderRef?) {
    override fun toString() = folderId
}
