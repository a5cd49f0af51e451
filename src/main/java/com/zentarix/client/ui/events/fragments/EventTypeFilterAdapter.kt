/*
 * Shows event types as checkable rows and keeps the chosen type codes in a mutable set. Tapping a
 * row toggles its code, redraws that row and sends a copy of the set to the SelectionListener. The
 * listener is also called once during construction, and again whenever a newly submitted list
 * removes codes that were selected.
 */
package com.zentarix.client.ui.events.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CheckedTextItemBinding
import db.eventtype.EventType

class EventTypeFilterAdapter(
	initialSelectedTypes: Set<String>,
	private val selectionListener: SelectionListener,
) :
	ListAdapter<EventType, EventTypeFilterAdapter.EventTypeViewHolder>(EventTypeDiffCallback) {

	/**
	 * Copies the caller's set, so toggling rows never changes the set that was passed in.
	 */
	private val selectedTypes = initialSelectedTypes.toMutableSet()

	init {
		// Runs before any list is submitted. For example, with initial selection {a, b} and a
		// first list holding only a, the listener receives {a, b} and then {a}.
		notifySelectionListener()
	}

	override fun onCurrentListChanged(
		previousList: MutableList<EventType>,
		currentList: MutableList<EventType>,
	) {
		// Drop selections whose type is no longer in the list
		if (selectedTypes.retainAll(currentList.map { it.code }.toSet())) {
			// retainAll returns true only when it removed something, so the listener is called
			// only on a real change.
			notifySelectionListener()
		}
	}

	override fun onBindViewHolder(holder: EventTypeViewHolder, position: Int) {
		val eventType = getItem(position)
		holder.bind(eventType, selectedTypes.contains(eventType.code))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventTypeViewHolder {
		val binding = CheckedTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

		return EventTypeViewHolder(binding) { vh ->
			val position = vh.bindingAdapterPosition
			// The position is NO_POSITION while the holder is detached or waiting for layout, and
			// the tap is ignored then.
			if (position != RecyclerView.NO_POSITION) {
				val eventType = getItem(position)
				if (selectedTypes.contains(eventType.code)) {
					selectedTypes.remove(eventType.code)
				} else {
					selectedTypes.add(eventType.code)
				}
				// The default payload-aware bind still calls the two-argument onBindViewHolder, so
				// both the text and the check state are redrawn.
				notifyItemChanged(position, Unit)
				notifySelectionListener()
			}
		}
	}

	private fun notifySelectionListener() {
		selectionListener.onSelectionChanged(copySelectedTypes())
	}

	/**
	 * Returns a snapshot, so later toggles don't alter a set that was already handed out.
	 */
	fun copySelectedTypes(): Set<String> = selectedTypes.toSet()

	interface SelectionListener {
		fun onSelectionChanged(selected: Set<String>)
	}

	class EventTypeViewHolder(
		private val binding: CheckedTextItemBinding,
		private val clickHandler: (EventTypeViewHolder) -> Unit,
	) : RecyclerView.ViewHolder(binding.root) {

		init {
			// Set once for each holder. The handler looks up the position only when the tap
			// happens, because holders are reused for different rows.
			binding.root.setOnClickListener { clickHandler(this) }
		}

		fun bind(eventType: EventType, selected: Boolean) {
			binding.text.text = eventType.title
			binding.text.isChecked = selected
		}
	}

	private object EventTypeDiffCallback : DiffUtil.ItemCallback<EventType>() {

		/**
		 * Rows are matched by title and compared by code, so a row whose title is unchanged but
		 * whose code differs is rebound.
		 */
		override fun areItemsTheSame(oldItem: EventType, newItem: EventType): Boolean =
			oldItem.title == newItem.title

		override fun areContentsTheSame(oldItem: EventType, newItem: EventType): Boolean =
			oldItem.code == newItem.code
	}
}
