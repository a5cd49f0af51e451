/*
 * Shows exported recordings in a RecyclerView and passes each row's user actions to the three
 * callbacks given by the owner. Items come from the list submitted to ListAdapter and are diffed
 * by id. Each ViewHolder draws one RecordEntity: preview, camera name, folder, time range and
 * status. Row taps and the overflow button are wired once per holder and sent back to the adapter,
 * which looks up the current item by binding position when the click happens, so a recycled holder
 * acts on the record it now shows.
 */
package galletec

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CameraItemBinding
import coil.imageLoader
import coil.request.ImageRequest
import com.zentarix.client.BoolIds
import com.zentarix.client.ColorIds
import com.zentarix.client.ResourceIds2
import com.zentarix.client.ViewIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.appendAccessToken
import com.zentarix.sdk.network.data.v5.ExportedRecordStatus
import java.text.SimpleDateFormat
import java.util.Locale
import records.RecordEntity

class GalleTecAdapter(
    private val onItemRemoveRequest: (exportId: String) -> Unit,
    private val onItemDownloadRequest: (exportId: String) -> Unit,
    private val onItemReExportRequest: (exportId: String) -> Unit,
) : ListAdapter<RecordEntity, GalleTecAdapter.ViewHolder>(RecordDiffCallback) {

    /**
     * The record is looked up at click time instead of being captured at bind, so the id passed to
     * a callback follows the holder's current position after list updates; a holder that is
     * detached or whose item was removed reports NO_POSITION and the click is dropped.
     */
    private fun onItemClick(viewHolder: GalleTecAdapter.ViewHolder) {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = getItem(position)

        // Ready records are downloaded, failed ones are exported again
        when (item.status) {
            ExportedRecordStatus.READY -> onItemDownloadRequest(item.id)
            ExportedRecordStatus.FAILED -> onItemReExportRequest(item.id)
            else -> Unit
        }
    }

    /**
     * Builds a new popup on each tap, anchored to the tapped button and aligned to its end edge.
     * The download and re-export entries are shown only for READY and FAILED records, matching the
     * branches in onItemClick; the remove entry is left as the inflated menu defines it.
     */
    private fun onItemMenuClick(viewHolder: GalleTecAdapter.ViewHolder, v: View) {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = getItem(position)

        val menu = PopupMenu(v.context, v, Gravity.END)
        menu.inflate(BoolIds.exportedRecordMenu)
        menu.menu.findItem(ViewIds2.actionDownload).isVisible = item.status == ExportedRecordStatus.READY
        menu.menu.findItem(ViewIds2.actionReExport).isVisible = item.status == ExportedRecordStatus.FAILED
        // Uses the item read when the menu opened; returning true marks a known entry as handled,
        // and any other id returns false.
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                ViewIds2.actionDownload -> {
                    onItemDownloadRequest(item.id)
                    true
                }
                ViewIds2.actionReExport -> {
                    onItemReExportRequest(item.id)
                    true
                }
                ViewIds2.actionRemove -> {
                    onItemRemoveRequest(item.id)
                    true
                }
                else -> false
            }
        }
        menu.show()
    }

    override fun onBindViewHolder(holder: GalleTecAdapter.ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GalleTecAdapter.ViewHolder {
        // The adapter's private handlers are passed as function references, so the nested holder
        // can report clicks without those handlers being public.
        return ViewHolder(
            CameraItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            ::onItemClick,
            ::onItemMenuClick
        )
    }

    /**
     * DiffUtil treats two entries as the same row when their ids match, and rebinds that row only
     * when equals reports the old and new objects as different.
     */
    private object RecordDiffCallback : DiffUtil.ItemCallback<RecordEntity>() {
        override fun areItemsTheSame(oldItem: RecordEntity, newItem: RecordEntity): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: RecordEntity, newItem: RecordEntity): Boolean {
            return oldItem == newItem
        }
    }

    class ViewHolder(
        private val binding: CameraItemBinding,
        private val onItemClick: (GalleTecAdapter.ViewHolder) -> Unit,
        private val onItemMenuClick: (GalleTecAdapter.ViewHolder, View) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once per holder rather than per bind, so the listeners carry the holder and not
            // a record.
            itemView.setOnClickListener { onItemClick(this) }
            binding.dotsButton.setOnClickListener { v -> onItemMenuClick(this, v) }
        }

        fun bind(record: RecordEntity) = binding.run {
            // Only READY and FAILED rows react to a tap, matching the two branches in
            // onItemClick.
            itemView.isClickable =
                record.status == ExportedRecordStatus.READY
                        || record.status == ExportedRecordStatus.FAILED

            cameraImage.let { imageView ->
                val url = record.previewUrl?.toUri()?.appendAccessToken()
                imageView.context.imageLoader.enqueue(
                    ImageRequest.Builder(imageView.context)
                        .data(url)
                        .target(imageView)
                        .build()
                )
            }
            // Falls back to the camera id when no name is set.
            cameraNameText.text = record.cameraName ?: record.cameraId

            // The text is still assigned when the label is hidden, so a null name clears text left
            // over from a recycled row.
            groupLabel.isGone = record.folderName == null
            groupLabel.text = record.folderName

            // Both formatters use the default locale and time zone, so each timestamp yields its
            // local date and clock time.
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            val startDate = dateFormat.format(record.startTimeMillis)
            val endDate = dateFormat.format(record.endTimeMillis)
            val startTime = timeFormat.format(record.startTimeMillis)
            val endTime = timeFormat.format(record.endTimeMillis)

            // Example: 14:00:00 to 15:30:00 on one day gives equal date strings and the
            // three-argument same-day text. A range that crosses midnight gives different dates,
            // and the end date is added as a fourth argument. Because the comparison uses the
            // formatted strings, it follows the local calendar day.
            exportTimeframeLabel.text = if (startDate == endDate) {
                itemView.context.getString(
                    ResourceIds2.exportTimeframeSameDay,
                    startDate,
                    startTime,
                    endTime
                )
            } else {
                itemView.context.getString(
                    ResourceIds2.exportTimeframe,
                    startDate,
                    startTime,
                    endTime,
                    endDate
                )
            }

            statusLabel.text = when (record.status) {
                // The service names two waiting states (queued, pending) and one working state.
                ExportedRecordStatus.IN_QUEUE, ExportedRecordStatus.PENDING -> itemView.context.getString(ResourceIds2.exportStatusInQueue)
                ExportedRecordStatus.PROCESSING -> itemView.context.getString(ResourceIds2.exportStatusInProgress)
                // A missing file size is formatted as 0.
                ExportedRecordStatus.READY -> itemView.context.getString(
                    ResourceIds2.exportStatusReady,
                    AppUtils.formatFileSize(
                        itemView.context,
                        record.fileSizeInBytes ?: 0L
                    )
                )
                // A null status falls into the same branch as FAILED and shows the error label;
                // listing null keeps this when exhaustive for a nullable enum.
                ExportedRecordStatus.FAILED, null -> itemView.context.getString(
                    ResourceIds2.exportStatusError
                )
            }

            // The queued, pending and processing states share one tint, and READY and FAILED/null
            // each get their own.
            statusLabel.backgroundTintList = when (record.status) {
                ExportedRecordStatus.IN_QUEUE, ExportedRecordStatus.PENDING, ExportedRecordStatus.PROCESSING ->
                    ContextCompat.getColorStateList(itemView.context, ColorIds.exportStatusPending)
                ExportedRecordStatus.READY ->
                    ContextCompat.getColorStateList(itemView.context, ColorIds.exportStatusReady)
                ExportedRecordStatus.FAILED, null ->
                    ContextCompat.getColorStateList(itemView.context, ColorIds.exportStatusError)
            }

            // The progress bar's visibility follows the overlay, so both appear only for
            // PROCESSING. A missing progress value becomes 0 and is set without animation.
            progressOverlay.isVisible = record.status == ExportedRecordStatus.PROCESSING
            progress.isVisible = progressOverlay.isVisible
            progress.setProgressCompat(
                record.progress ?: 0,
                false
            )

            // Shown only for IN_QUEUE and READY; PENDING shares the queued label above but gets no
            // icon.
            overlayIcon.isVisible = record.status == ExportedRecordStatus.IN_QUEUE
                    || record.status == ExportedRecordStatus.READY

            // Every other status clears the drawable, so a recycled row shows no icon from its
            // previous record.
            when (record.status) {
                ExportedRecordStatus.IN_QUEUE ->
                    overlayIcon.setImageResource(ViewIds.exportQueuedIcon)
                ExportedRecordStatus.READY ->
                    overlayIcon.setImageResource(ViewIds.exportReadyIcon)
                else -> overlayIcon.setImageDrawable(null)
            }

            // Only FAILED shows this text; a null status shares the error label and tint but not
            // this overlay.
            errorOverlayText.isVisible = record.status == ExportedRecordStatus.FAILED
        }
    }
}
