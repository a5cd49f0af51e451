/*
 * Renders OsdRow values in a RecyclerView and routes user actions to settable listeners by row id.
 * getItemViewType maps each row class to a view type, and onCreateViewHolder builds the matching
 * holder with its callbacks. onBindViewHolder then casts the holder back to that class, so all
 * three mappings must stay in step. Callbacks find their row from the holder's adapter position at
 * event time, and submitted lists are diffed first by id, then by data equality.
 */
package ui.osd

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.StringIds
import app.ui.binding.PreviewButtonsBinding
import app.ui.binding.TextEditorBinding
import app.ui.binding.ToggleButtonGroupBinding

class SettingsAdapter : ListAdapter<OsdRow, RecyclerView.ViewHolder>(OsdRowDiffCallback) {

    /**
     * Listeners are read when an event fires, so they can be set or replaced after holders exist;
     * a null listener drops the event.
     */
    var clickListener: ItemClickListener? = null
    var switchListener: ToggleListener? = null
    var textChangeListener: TextChangeListener? = null
    /**
     * Holds the ImageView last reported by a PreviewViewHolder callback; nothing here clears it.
     */
    var previewView: ImageView? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = getItem(position)
        // Each cast relies on getItemViewType having given this row the type whose holder
        // onCreateViewHolder built.
        when (row) {
            is Spacing -> (holder as SpacingViewHolder).bindSpacing(row)
            is TitleRow -> (holder as TitleViewHolder).bindTitle(row)
            is LabelRow -> (holder as ItemRowHolder).bind(row)
            is ToggleRow -> (holder as ToggleRowHolder).bind(row)
            is EditableRow -> (holder as EditableViewHolder).bindRow(row)
            is TwoSegmentsRow -> (holder as TwoSegmentsViewHolder).bind(row)
            is PreviewRow -> (holder as PreviewViewHolder).bind(row)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> SpacingViewHolder(parent.context)
            TITLE_VIEW_TYPE -> TitleViewHolder(parent.context)
            LABEL_VIEW_TYPE -> ItemRowHolder(parent.context) {
                // NO_POSITION means the holder is not tied to an adapter item, for example while
                // it is being removed, so the click is ignored.
                val position = it.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener?.onRowClick(getItem(position).id)
                }
            }
            TOGGLE_VIEW_TYPE -> ToggleRowHolder(parent.context) { viewHolder, isChecked ->
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    switchListener?.onToggle(getItem(position).id, isChecked)
                }
            }
            // The holder is passed back with the text, so the edited row is found from its
            // position when the text changes rather than when it was bound.
            EDITABLE_VIEW_TYPE -> EditableViewHolder(
                TextEditorBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            ) { viewHolder, text ->
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    textChangeListener?.onTextChange(getItem(position).id, text)
                }
            }
            // Segmented rows report their Boolean state through the same switchListener as toggle
            // rows, so the listener tells them apart only by id.
            SEGMENTED_VIEW_TYPE -> TwoSegmentsViewHolder(
                ToggleButtonGroupBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            ) { viewHolder, isChecked ->
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    switchListener?.onToggle(getItem(position).id, isChecked)
                }
            }
            PREVIEW_VIEW_TYPE -> PreviewViewHolder(
                PreviewButtonsBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                ),
                { viewHolder, preview ->
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        // The preview view is stored before the row's id is reported, so the click
                        // listener can already read previewView.
                        previewView = preview

                        val osdRow = getItem(position)
                        clickListener?.let {
                            it.onRowClick(osdRow.id)
                        }
                    }
                },
                {
                    val position = it.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        // This cast holds because only PreviewRow positions get a
                        // PreviewViewHolder.
                        val previewsRow = getItem(position) as PreviewRow
                        clickListener?.onRowClick(previewsRow.renewButtonId)
                    }
                },
                {
                    val position = it.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val previewRow = getItem(position) as PreviewRow
                        clickListener?.onRowClick(previewRow.changeButtonId)
                    }
                }
            )
            else -> throw IllegalArgumentException("unsupported")
        }
    }

    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is Spacing -> 0
            is TitleRow -> TITLE_VIEW_TYPE
            is LabelRow -> LABEL_VIEW_TYPE
            is ToggleRow -> TOGGLE_VIEW_TYPE
            is EditableRow -> EDITABLE_VIEW_TYPE
            is TwoSegmentsRow -> SEGMENTED_VIEW_TYPE
            is PreviewRow -> PREVIEW_VIEW_TYPE
        }

    /**
     * These values must differ from each other and from the 0 used for Spacing, or
     * onCreateViewHolder would take the first matching branch.
     */
    companion object {
        private val TITLE_VIEW_TYPE = StringIds.ui_title
        private val LABEL_VIEW_TYPE = StringIds.ui_label
        private val TOGGLE_VIEW_TYPE = StringIds.ui_toggle
        private val EDITABLE_VIEW_TYPE = StringIds.ui_editable
        private val SEGMENTED_VIEW_TYPE = StringIds.ui_segmented
        private val PREVIEW_VIEW_TYPE = StringIds.ui_preview
    }

    private object OsdRowDiffCallback : DiffUtil.ItemCallback<OsdRow>() {

        override fun areContentsTheSame(oldItem: OsdRow, newItem: OsdRow): Boolean {
            return oldItem == newItem
        }

        /**
         * All Spacing and TitleRow rows share PlainRowId, so DiffUtil treats any two of them as
         * the same item and tells them apart only through areContentsTheSame.
         */
        override fun areItemsTheSame(oldItem: OsdRow, newItem: OsdRow): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
