/*
 * Renders a flat list of BrowseEntry items, with one of four view holders per entry type.
 * getItemViewType turns each entry's type into its ordinal, onCreateViewHolder maps that ordinal
 * back to a binding and holder, and onBindViewHolder casts the entry to the subtype its holder
 * expects. Holder clicks come back through private callbacks that look up the holder's current
 * entry by adapter position and forward a camera id or folder reference to GroupClickListener.
 * DiffCallback lets submitted lists be diffed so only changed rows rebind.
 */
package com.zentarix.client.ui.groups

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import com.zentarix.client.ui.cameras.CamerasProvider
import camera.groups.BrowseEntry
import camera.groups.CameraEntry
import camera.groups.CategoryEntry
import camera.groups.ExpanderEntry
import camera.groups.FolderBoundEntry
import camera.groups.FolderEntry
import camera.groups.FolderRef
import com.zentarix.client.utility.ServerListCache
import app.ui.binding.CameraPreviewBinding
import app.ui.binding.IconTitleItemBinding
import app.ui.binding.NameStatusItemBinding
import app.ui.binding.SimpleTextBinding
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.preview.PreviewLoaders
import app.api.UserRepository
import app.ui.groups.BaseViewHolder
import app.ui.groups.CameraItemViewHolder
import app.ui.groups.SectionHeaderViewHolder
import app.ui.groups.CameraViewHolder as GroupEntryCameraViewHolder
import app.ui.groups.FolderViewHolder as GroupEntryFolderViewHolder
import app.ui.groups.GroupViewHolder as GroupEntryExpanderViewHolder

/**
 * Apart from the listener, the constructor services are not used by the adapter itself; it passes
 * them on to the camera holders it creates.
 */
class GroupListAdapter(
    private val previewLoader: PreviewLoaders,
    private val camerasProvider: CamerasProvider,
    private val serverRosterHolderImpl: ServerListCache,
    private val appUserRepository: UserRepository,
    private val notificationSettingsInteractor: NotificationSettingsStatusInteractor,
    private val onClickListener: GroupClickListener,
) : ListAdapter<BrowseEntry, BaseViewHolder<*>>(DiffCallback), KoinComponent {

    /**
     * Camera callbacks receive the camera id string; folder and expander callbacks receive the
     * entry's folderRef.
     */
    interface GroupClickListener {
        fun onFolderClick(folderRef: FolderRef)
        fun onExpanderClick(entry: FolderBoundEntry)
        fun onCameraSelect(cameraId: String)
        fun onCameraOpen(cameraId: String)
    }

    /**
     * Identity comes from the entry type plus its folder or camera id, and content from equals, so
     * an entry whose other fields change keeps its row and is rebound.
     */
    private object DiffCallback : DiffUtil.ItemCallback<BrowseEntry>() {
        override fun areContentsTheSame(oldItem: BrowseEntry, newItem: BrowseEntry): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: BrowseEntry, newItem: BrowseEntry): Boolean {
            // Entries of different types never match; the casts below assume that equal types mean
            // the same subclass.
            if (oldItem.type != newItem.type) {
                return false
            }
            // With no else branch this when must stay exhaustive, so a new BrowseEntry subclass
            // needs a branch here.
            return when (oldItem) {
                is CategoryEntry -> oldItem.folderRef.folderId == (newItem as CategoryEntry).folderRef.folderId
                is FolderEntry -> oldItem.folderRef.folderId == (newItem as FolderEntry).folderRef.folderId
                is CameraEntry -> oldItem.cameraId == (newItem as CameraEntry).cameraId
                is ExpanderEntry -> oldItem.folderRef.folderId == (newItem as ExpanderEntry).folderRef.folderId
            }
        }
    }

    /**
     * Resolved lazily through Koin on first use instead of through the constructor.
     */
    private val logger: Logger by inject()

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val entry = getItem(position)

        // Each holder was created for this position's entry type, and the casts depend on that
        // match.
        when (holder) {
            is SectionHeaderViewHolder -> holder.bindSection(entry = entry as CategoryEntry)
            is GroupEntryExpanderViewHolder -> holder.bindGroup(entry = entry as ExpanderEntry)
            is GroupEntryCameraViewHolder -> holder.bindEntry(entry = entry as CameraEntry)
            is GroupEntryFolderViewHolder -> holder.bindFolder(entry = entry as FolderEntry)
        }

        logger.debug("bound view holder @$position, entry: $entry")
    }

    /**
     * Returns the entry shown by [holder], or null if the holder has no adapter position.
     */
    private fun <GE: BrowseEntry> getItem(holder: BaseViewHolder<in GE>): GE? {
        // NO_POSITION occurs while the holder is detached or awaiting a layout pass; null makes
        // the click callbacks ignore such taps.
        val index = holder.adapterPosition
        if (index == RecyclerView.NO_POSITION) {
            return null
        }
        // Erasure leaves this cast unchecked; the subtype follows from which holder was created
        // for the position.
        @Suppress("UNCHECKED_CAST")
        return getItem(index) as GE
    }

    /**
     * viewType is an EntryType ordinal from getItemViewType; for example, a CameraEntry gets a
     * CameraPreviewBinding with a nested CameraItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        logger.debug("created view holder of type #$viewType")

        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == BrowseEntry.EntryType.CATEGORY.ordinal -> {
                val binding = NameStatusItemBinding.inflate(inflater, parent, false)
                SectionHeaderViewHolder(binding)
            }
            viewType == BrowseEntry.EntryType.FOLDER.ordinal -> {
                val binding = IconTitleItemBinding.inflate(inflater, parent, false)
                GroupEntryFolderViewHolder(
                    binding,
                    ::onFolderClicked
                )
            }
            viewType == BrowseEntry.EntryType.CAMERA.ordinal -> {
                val binding = CameraPreviewBinding.inflate(inflater, parent, false)
                val cameraItemViewHolder = CameraItemViewHolder(
                    childView = binding.root,
                    camerasProvider = camerasProvider,
                    serverRosterHolderImpl = serverRosterHolderImpl,
                    previewLoader = previewLoader,
                    appUserRepository = appUserRepository,
                    notificationSettingsInteractor = notificationSettingsInteractor
                )
                // The callbacks take the holder itself, so the entry is resolved at click time
                // rather than captured at bind time.
                GroupEntryCameraViewHolder(binding, cameraItemViewHolder, camerasProvider,
                    ::onCameraClicked,
                    ::onCameraMenuClicked
                )
            }
            viewType == BrowseEntry.EntryType.EXPANDER.ordinal -> {
                val binding = SimpleTextBinding.inflate(inflater, parent, false)
                GroupEntryExpanderViewHolder(binding, ::onExpanderClicked)
            }
            else -> {
                // Reached for any ordinal outside these four types.
                throw RuntimeException("Unexpected state, type: $viewType")
            }
        }
    }

    /**
     * The menu opens the camera, while a plain click selects it.
     */
    private fun onCameraMenuClicked(cameraViewHolder: GroupEntryCameraViewHolder) {
        val entry = getItem(cameraViewHolder) ?: return
        onClickListener.onCameraOpen(entry.cameraId)
    }

    private fun onCameraClicked(cameraViewHolder: GroupEntryCameraViewHolder) {
        val entry = getItem(cameraViewHolder) ?: return
        onClickListener.onCameraSelect(entry.cameraId)
    }

    private fun onExpanderClicked(groupViewHolder: GroupEntryExpanderViewHolder) {
        val entry = getItem(groupViewHolder) ?: return
        onClickListener.onExpanderClick(entry.folderRef)
    }

    private fun onFolderClicked(folderViewHolder: GroupEntryFolderViewHolder) {
        val entry = getItem(folderViewHolder) ?: return
        onClickListener.onFolderClick(entry.folderRef)
    }

    /**
     * onCreateViewHolder matches on these same ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

}
