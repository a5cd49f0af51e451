/*
 * Binds one button state onto an item view that must be a MaterialButton, setting its icon, label
 * and click target from the state's feature.
 */
package com.zentarix.client.ui.player

import android.view.View
import com.google.android.material.button.MaterialButton

class FeatureButtonViewHolder(
    itemView: View,
    private val clickListener: FeatureButtonAdapter.FeatureClickListener,
) : FeatureViewHolder(itemView) {

    override fun bind(featureState: FeatureButtonAdapter.ButtonState) {
        (itemView as MaterialButton).apply {
            setIconResource(featureState.iconRes)
            setText(featureState.labelRes)
            setOnClickListener { clickListener.onFeatureClick(featureState.feature) }
            // Clickable only when enabled and not locked, so locking overrides enabling.
            isEnabled = featureState.isEnabled && !featureState.isLocked
        }
    }
}
