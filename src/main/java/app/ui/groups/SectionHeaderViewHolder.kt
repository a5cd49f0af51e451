/*
 * Shows a section header named by whether its category is owned or shared; it has no click
 * handling.
 */
package app.ui.groups

import app.ui.binding.NameStatusItemBinding
import camera.groups.CategoryEntry
import camera.groups.OwnedCategory
import camera.groups.SharedCategory
import com.zentarix.client.ResourceIds

class SectionHeaderViewHolder(
    private val binding: NameStatusItemBinding,
) : BaseViewHolder<CategoryEntry>(binding.root) {

    fun bindSection(entry: CategoryEntry) {
        // This when has no else branch, so it compiles only while these two are the only possible
        // values.
        binding.name.text = when (entry.folderRef) {
            OwnedCategory -> getItemResources().getString(ResourceIds.categoryCamerasTitle)
            SharedCategory -> getItemResources().getString(ResourceIds.categorySharedCamerasTitle)
        }
    }
}
