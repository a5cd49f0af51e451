/*
 * A CATEGORY row wrapping a folder-bound reference; equality follows folderRef.
 */
package camera.groups

data class CategoryEntry(val folderRef: FolderBoundEntry)
    : BrowseEntry(BrowseEntry.EntryType.CATEGORY)
