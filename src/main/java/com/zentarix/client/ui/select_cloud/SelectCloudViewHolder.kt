package com.zentarix.client.ui.select_cloud

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CloudInfoBinding
import com.zentarix.sdk.network.data.v5.CloudInfo

/**
 * One cloud of the list: its id, its name (or id prefix) and its API host. A click anywhere on the row is
 * reported with this holder; the selected cloud's row is shown activated.
 */
class SelectCloudViewHolder(
    private val binding: CloudInfoBinding,
    onClick: (SelectCloudViewHolder) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener { onClick(this) }
    }

    fun bind(cloudInfo: CloudInfo, isSelected: Boolean) {
        binding.cloudId.text = cloudInfo.id
        binding.cloudName.text = cloudInfo.name ?: cloudInfo.idPrefix
        binding.cloudUrl.text = cloudInfo.api4Host
        binding.root.isActivated = isSelected
    }
}
