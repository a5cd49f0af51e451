/*
 * A FOLDER row with its folder reference plus subfolder and camera counts.
 */
package camera.groups

data class FolderEntry(
        val folderRef: FolderRef,
        val subfoldersCount: Int,
        val camerasCount: Int)
    : BrowseEntry(BrowseEntry.EntryType.FOLDER)
