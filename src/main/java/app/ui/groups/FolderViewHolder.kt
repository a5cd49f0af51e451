/*
 * Shows a folder entry as a title and a subtitle summing up its contents, and reports row clicks
 * with this holder. The subtitle joins the subfolder and camera counts that are above zero, or
 * reads as empty when neither is.
 */
package app.ui.groups

import app.ui.binding.IconTitleItemBinding
import camera.groups.CameraGroupRef
import camera.groups.FolderEntry
import camera.groups.NamedFolderRef
import com.zentarix.client.ResourceIds
import com.zentarix.client.StyleIds

class FolderViewHolder(
    private val binding: IconTitleItemBinding,
    private val onClick: (FolderViewHolder) -> Unit,
) : BaseViewHolder<FolderEntry>(binding.root) {

    init {
        binding.root.setOnClickListener {
            onClick(this)
        }
    }

    fun bindFolder(entry: FolderEntry) {
        // Only named folders and camera group refs get a title; any other reference throws
        // IllegalArgumentException.
        binding.title.text = when (val folderRef = entry.folderRef) {
            is NamedFolderRef -> folderRef.name
            is CameraGroupRef -> getItemResources().getString(ResourceIds.sharedFolderTitle)
            else -> throw IllegalArgumentException("Unsupported folder reference $folderRef")
        }
        // A count of zero gives null, which drops it from the subtitle; the count serves as both
        // plural quantity and format argument.
        val subfoldersInfo = entry.subfoldersCount.takeIf { it > 0 }?.let { count ->
            getItemResources().getQuantityString(StyleIds.subfolderCount, count, count)
        }
        val camerasInfo = entry.camerasCount.takeIf { it > 0 }?.let { count ->
            getItemResources().getQuantityString(StyleIds.cameraCount, count, count)
        }
        // For example, 2 subfolders and 0 cameras shows only the subfolder text, while 2 and 3 are
        // joined through one format string.
        binding.subtitle.text = when {
            subfoldersInfo != null && camerasInfo != null -> getItemResources().getString(
                ResourceIds.groupInfoCount, subfoldersInfo, camerasInfo
            )

            subfoldersInfo != null -> subfoldersInfo
            camerasInfo != null -> camerasInfo
            else -> getItemResources().getString(ResourceIds.groupEmpty)
        }
    }
}
