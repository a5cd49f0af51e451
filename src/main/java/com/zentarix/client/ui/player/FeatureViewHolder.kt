/*
 * Base holder type the adapter creates, letting each subclass bind one button state.
 */
package com.zentarix.client.ui.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(featureState: FeatureButtonAdapter.ButtonState)
}
