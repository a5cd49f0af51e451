/*
 * Shows the row that expands or collapses a group's cameras, and reports its clicks with this
 * holder.
 */
package app.ui.groups

import app.ui.binding.SimpleTextBinding
import camera.groups.ExpanderEntry
import com.zentarix.client.ResourceIds

class GroupViewHolder(
    private val binding: SimpleTextBinding,
    private val onClick: (GroupViewHolder) -> Unit,
) : BaseViewHolder<ExpanderEntry>(binding.root) {

    init {
        binding.root.setOnClickListener {
            onClick(this)
        }
    }

    fun bindGroup(entry: ExpanderEntry) {
        // An expanded group offers to hide; otherwise the text offers to show all, formatted with
        // the collapsed count.
        binding.text.text = when (entry.isExpanded) {
            true -> getItemResources().getString(ResourceIds.groupActionHideCamera)
            else -> getItemResources().getString(ResourceIds.groupActionShowAllCamera, entry.collapsedCount)
        }
    }
}
