/*
 * Shows one optional footer row in a RecyclerView, either progress or an error with retry.
 * showProgress, showError and hideFooter only set state, and its setter sends the matching adapter
 * notification.
 */
package com.zentarix.client.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RetryErrorBinding

/**
 * [FooterAdapter] has 2 possible states: [FooterState.PROGRESS], [FooterState.ERROR].
 */
class FooterAdapter(
  private val errorText: CharSequence,
  private val onRetryClick: () -> Unit,
) : RecyclerView.Adapter<FooterViewHolder>() {
  private var state: FooterState? = null
    private set(newValue) {
      // Setting the current state again sends no notification, so the row is not needlessly
      // rebound.
      if (field == newValue) return

      val oldState: FooterState? = field
      val hadOldState = oldState != null
      val hadNewState = newValue != null

      field = newValue

      // Null to non-null inserts row 0, non-null to null removes it, and PROGRESS to ERROR only
      // rebinds it.
      if (hadOldState && !hadNewState) {
        notifyItemRemoved(0)
      } else if (!hadOldState && hadNewState) {
        notifyItemInserted(0)
      } else if (hadOldState && hadNewState) {
        notifyItemChanged(0)
      }
    }

  override fun getItemCount(): Int {
    // The count must agree with the setter's notifications: one row while a state is set, none
    // otherwise.
    return if (state != null) 1 else 0
  }

  fun showProgress() {
    state = FooterState.PROGRESS
  }

  fun showError() {
    state = FooterState.ERROR
  }

  fun hideFooter() {
    state = null
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
    val binding = RetryErrorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return FooterViewHolder(binding, errorText, onRetryClick)
  }

  override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
    val state: FooterState = this.state ?: return
    holder.bindState(state)
  }
}
