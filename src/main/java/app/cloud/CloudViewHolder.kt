/*
 * Shows one CloudInfo as a RecyclerView row with its name, API host, an optional id prefix and a
 * selection mark. A row click passes the holder itself to the owner callback, not the CloudInfo.
 */
package app.cloud

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CloudInfoBinding
import com.zentarix.client.R
import com.zentarix.sdk.network.data.v5.CloudInfo

class CloudViewHolder(
    private val binding: CloudInfoBinding,
    private val onClick: (holder: CloudViewHolder) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener(::onItemClicked)
    }

    private fun onItemClicked(view: View) {
        onClick.invoke(this)
    }

    fun bind(cloud: CloudInfo, isSelected: Boolean) {
        binding.cloudName.text =
            if (cloud.id == "APP DEFAULT CLOUD") {
                binding.root.resources.getString(R.string.devicesFragment_cloudInfo_cloudName_default)
            } else {
                cloud.id
            }
        binding.cloudUrl.text = cloud.api4Host
        // A zero prefix hides the view, but its text is still set to "0".
        binding.cloudId.isVisible = cloud.idPrefix != 0
        binding.cloudId.text = cloud.idPrefix.toString()

        // Selection marker shown at the end of the cloud name
        val endDrawable = if (isSelected) {
            R.drawable.ic_selected
        } else {
            // Zero means no drawable, which clears a marker left over from an earlier bind when
            // the row is recycled.
            0
        }

        // The marker goes in the end slot of the relative variant, so it follows the layout
        // direction.
        binding.cloudName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, endDrawable, 0)
    }
}
