/*
 * An EXPANDER row for a folder, carrying a collapsed count and expanded flag.
 */
package camera.groups

data class ExpanderEntry(
        val folderRef: FolderBoundEntry,
        val collapsedCount: Int,
        val isExpanded: Boolean)
    : BrowseEntry(BrowseEntry.EntryType.EXPANDER)
