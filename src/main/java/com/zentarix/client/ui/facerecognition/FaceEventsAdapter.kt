/*
 * Feeds stored face notifications into a ListAdapter, which diffs each submitted list with
 * DiffCallback: rows match by id and rebind only when the item no longer equals its old version.
 * Each NotificationViewHolder gets a click lambda that finds the row's position at tap time and
 * hands that item to the listener. refreshTimestamps sends the PAYLOAD_TIME payload to every row,
 * and the three-argument onBindViewHolder turns it into a bindTime call instead of a full bind.
 */
package com.zentarix.client.ui.facerecognition

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.ui.binding.FaceItemBinding
import app.ui.notifications.NotificationViewHolder
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro

/**
 * The face-recognition events list: one NotificationViewHolder row per stored face notification;
 * a tap reports the row's notification to the listener.
 */
class FaceEventsAdapter(
    private val listener: OnEventClickListener,
) : ListAdapter<JalnoTro, NotificationViewHolder>(DiffCallback) {

    fun interface OnEventClickListener {
        fun onEventClick(jalnoTro: JalnoTro)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val binding = FaceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NotificationViewHolder(binding) { holder ->
            val position = holder.bindingAdapterPosition
            // A holder that is being removed or is not laid out yet has NO_POSITION, and
            // getItem(-1) would throw, so such taps are dropped.
            if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                listener.onEventClick(getItem(position))
            }
        }
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_TIME)) {
            holder.bindTime(getItem(position))
        } else {
            // Any other payload list falls back to the full bind, including the empty one of a
            // plain bind or a DiffUtil content change.
            onBindViewHolder(holder, position)
        }
    }

    /** Rebinds only the relative times ("5 min ago") of all rows. */
    fun refreshTimestamps() {
        notifyItemRangeChanged(0, itemCount, PAYLOAD_TIME)
    }

    private object DiffCallback : DiffUtil.ItemCallback<JalnoTro>() {
        override fun areItemsTheSame(oldItem: JalnoTro, newItem: JalnoTro): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: JalnoTro, newItem: JalnoTro): Boolean = oldItem == newItem
    }

    private companion object {
        const val PAYLOAD_TIME = "time"
    }
}
