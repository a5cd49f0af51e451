/*
 * Holds one footer row. The error text and retry action are set once, when the holder is created,
 * and bindState then shows either the progress layout or the error layout.
 */
package com.zentarix.client.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RetryErrorBinding

class FooterViewHolder(
  private val binding: RetryErrorBinding,
  errorText: CharSequence,
  onRetryClick: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {

  init {
    binding.errorText.setText(errorText)
    binding.retryButton.setOnClickListener {
      onRetryClick()
    }
  }

  fun bindState(state: FooterState) {
    binding.progressLayout.visibility = if (state == FooterState.PROGRESS) View.VISIBLE else View.GONE
    binding.errorLayout.visibility = when (state) {
      FooterState.ERROR -> View.VISIBLE
      FooterState.PROGRESS -> View.GONE
    }
  }
}
