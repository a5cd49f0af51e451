/*
 * Renders each archive recording mode as a row with a radio button, title, caption and an optional
 * configuration button, and reports taps as modes. Rows come from the submitted list, but the
 * selected mode is held by the adapter alone. Changing the selection rebinds only the rows of the
 * old and new modes, and the list is not resubmitted. Each ViewHolder sends its clicks through
 * function references back to the adapter, which maps the holder's current position to its item
 * and passes that item's mode to the listener.
 */
package app.archive.settings

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import archive.ArchiveRecordingMode
import app.ui.binding.ConfigurationItemBinding
import com.zentarix.client.ResourceIds
import com.zentarix.client.ui.archiverecording.ArchiveRecordingItem
import com.zentarix.client.ui.archiverecording.ConfigurationState

internal class ArchiveSettingsAdapter(
    private val onClickListener: OnItemActionListener
) : ListAdapter<ArchiveRecordingItem, ArchiveSettingsAdapter.ViewHolder>(DiffCallback) {

    /**
     * Selection is not part of the items, so DiffUtil never sees it change; only setSelectedMode
     * refreshes rows for it. Null means no row is checked.
     */
    private var selectedMode: ArchiveRecordingMode? = null

    fun setSelectedMode(value: ArchiveRecordingMode?) {
        if (selectedMode == value) {
            return
        }

        // Both indexes must be found before selectedMode is overwritten, because the old row is
        // located by the previous value. A mode absent from the list gives -1 and is skipped
        // below.
        val oldSelectedItemIndex = currentList.indexOfFirst { it.mode == selectedMode }
        val newSelectedItemIndex = currentList.indexOfFirst { it.mode == value }

        selectedMode = value

        if (oldSelectedItemIndex >= 0) {
            // A non-null payload marks a partial change, which lets the default item animator
            // rebind the same holder instead of cross-fading it.
            notifyItemChanged(oldSelectedItemIndex, Unit)
        }

        if (newSelectedItemIndex >= 0) {
            notifyItemChanged(newSelectedItemIndex, Unit)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ConfigurationItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ViewHolder(binding, ::onItemClicked, ::onItemConfigurationButtonClicked)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val isSelected = item.mode == selectedMode
        holder.bind(item, isSelected)
    }

    private fun onItemClicked(holder: ViewHolder) {
        // NO_POSITION occurs when the holder has no valid adapter position, for example while it
        // is being removed, and getItem would throw for it.
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            val item = getItem(position)
            onClickListener.onItemClick(item.mode)
        }
    }

    private fun onItemConfigurationButtonClicked(holder: ViewHolder) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            val item = getItem(position)
            onClickListener.onConfigurationButtonClick(item.mode)
        }
    }

    internal class ViewHolder(
        private val binding: ConfigurationItemBinding,
        private val onClick: (holder: ViewHolder) -> Unit,
        private val onConfigurationButtonClick: (holder: ViewHolder) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        private val resources: Resources
            get() = binding.root.resources

        init {
            binding.root.setOnClickListener(::onItemViewClick)
            binding.configurationButton.setOnClickListener(
                ::onConfigurationButtonViewClick
            )
        }

        fun bind(item: ArchiveRecordingItem, isSelected: Boolean) {
            // Only direct children of the root are disabled. The root itself keeps its click
            // listener, so taps on unavailable rows still reach the listener.
            binding.root.children.forEach { view -> view.isEnabled = item.isAvailable }

            binding.title.text = item.mode.title(resources)
            binding.caption.text = item.mode.caption(resources)
            binding.radio.isChecked = isSelected


            // The button is shown only for Supported configuration, and the smart cast below needs
            // the same check. Modes other than ON_SCHEDULE get a null label. The button is enabled
            // only when both the row and its configuration are available.
            binding.configurationButton.isGone = item.configurationState !is ConfigurationState.Supported
            if (item.configurationState is ConfigurationState.Supported) {
                binding.configurationButton.text = item.mode.configurationLabel(resources)
                binding.configurationButton.isEnabled = item.isAvailable
                        && item.configurationState.isAvailable
            }
        }

        private fun onItemViewClick(view: View) {
            onClick(this)
        }

        private fun onConfigurationButtonViewClick(view: View) {
            onConfigurationButtonClick(this)
        }
    }

    /**
     * Rows are matched by mode, so each mode should appear once in the list. Content equality uses
     * the item's equals.
     */
    private object DiffCallback : DiffUtil.ItemCallback<ArchiveRecordingItem>() {

        override fun areItemsTheSame(oldItem: ArchiveRecordingItem, newItem: ArchiveRecordingItem): Boolean {
            return oldItem.mode == newItem.mode
        }

        override fun areContentsTheSame(oldItem: ArchiveRecordingItem, newItem: ArchiveRecordingItem): Boolean {
            return oldItem == newItem
        }
    }

    interface OnItemActionListener {

        fun onItemClick(mode: ArchiveRecordingMode)

        fun onConfigurationButtonClick(mode: ArchiveRecordingMode)
    }
}

private fun ArchiveRecordingMode.caption(resources: Resources): String {
    // The when covers every enum value without an else, so adding a mode fails compilation until
    // it has a caption and a title.
    return when (this) {
        ArchiveRecordingMode.OFF -> resources.getString(ResourceIds.offCaption)
        ArchiveRecordingMode.DETECTION -> resources.getString(ResourceIds.detectionCaption)
        ArchiveRecordingMode.CONTINUOUS -> resources.getString(ResourceIds.continuousCaption)
        ArchiveRecordingMode.SYNC_LOCAL -> resources.getString(ResourceIds.syncLocalCaption)
        ArchiveRecordingMode.ON_SCHEDULE -> resources.getString(ResourceIds.onScheduleCaption)
    }
}

private fun ArchiveRecordingMode.configurationLabel(resources: Resources): String? {
    return when (this) {
        ArchiveRecordingMode.ON_SCHEDULE -> resources.getString(ResourceIds.onScheduleConfigurationLabel)
        else -> null
    }
}

private fun ArchiveRecordingMode.title(resources: Resources): String {
    return when (this) {
        ArchiveRecordingMode.OFF -> resources.getString(ResourceIds.offTitle)
        ArchiveRecordingMode.DETECTION -> resources.getString(ResourceIds.detectionTitle)
        ArchiveRecordingMode.CONTINUOUS -> resources.getString(ResourceIds.continuousTitle)
        ArchiveRecordingMode.SYNC_LOCAL -> resources.getString(ResourceIds.syncLocalTitle)
        ArchiveRecordingMode.ON_SCHEDULE -> resources.getString(ResourceIds.onScheduleTitle)
    }
}
