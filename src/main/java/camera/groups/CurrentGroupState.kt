/*
 * Pairs a folder path with the browse rows listed for it.
 */
package camera.groups

data class CurrentGroupState(
        val path: List<FolderRef>,
        val entries: List<BrowseEntry>
)
