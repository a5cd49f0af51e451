/*
 * Lists clouds, marks the one whose id equals selectedId, and passes taps to the listener.
 * Submitted lists are diffed with CloudDiffCallback, while the selection is kept apart from the
 * list and changed only through setSelectedId, which rebinds just the rows that lose or gain the
 * mark. Tapping a row does not move the selection by itself.
 */
package com.zentarix.client.ui.select_cloud

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.sdk.network.data.v5.CloudInfo
import app.ui.binding.CloudInfoBinding
import app.cloud.CloudViewHolder

class SelectCloudAdapter(
    private val onClickListener: OnCloudSelectedListener,
) : ListAdapter<CloudInfo, CloudViewHolder>(CloudDiffCallback) {

    interface OnCloudSelectedListener {
        fun onCloudSelected(cloudInfo: CloudInfo)
    }

    private var selectedId: String? = null

    private fun onCloudClicked(holder: CloudViewHolder) {
        val position = holder.bindingAdapterPosition
        // Position is NO_POSITION while the holder is leaving or a data change is still pending
        // layout; such taps are dropped instead of reading a wrong item.
        if (position != RecyclerView.NO_POSITION) {
            getItem(position).let(onClickListener::onCloudSelected)
        }
    }

    override fun onBindViewHolder(holder: CloudViewHolder, position: Int) {
        getItem(position).apply {
            holder.bind(cloud = this, isSelected = id == selectedId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudViewHolder =
        CloudInfoBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
            .let { CloudViewHolder(it, ::onCloudClicked) }

    fun setSelectedId(value: String) {
        if (selectedId == value) {
            return
        }
        // Both indexes are found before selectedId changes, so the old row can still be located,
        // and -1 means the id is not in currentList. Moving the mark from row 0 to row 2 rebinds
        // only rows 0 and 2.
        val oldSelectedPosition = currentList.indexOfFirst { it.id == selectedId }
        val newSelectedPosition = currentList.indexOfFirst { it.id == value }
        selectedId = value
        if (oldSelectedPosition >= 0) {
            notifyItemChanged(oldSelectedPosition, Unit)
        }
        if (newSelectedPosition >= 0) {
            notifyItemChanged(newSelectedPosition, Unit)
        }
    }

    /**
     * Items match by id alone, and contents by full equality.
     */
    private object CloudDiffCallback : DiffUtil.ItemCallback<CloudInfo>() {
        override fun areContentsTheSame(oldItem: CloudInfo, newItem: CloudInfo) = oldItem == newItem
        override fun areItemsTheSame(oldItem: CloudInfo, newItem: CloudInfo) = oldItem.id == newItem.id
    }
}
