/*
 * Holds the ordered list of feature button states for a RecyclerView and binds each one to a
 * holder built from the feature button layout. The list is never edited in place: each change
 * builds a new list and then notifies the adapter. setAvailableButtons must run first, because the
 * other setters only rewrite entries already present. Clicks go to the listener given at
 * construction.
 */
package com.zentarix.client.ui.player

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.R

class FeatureButtonAdapter(
    private val featureButtonClickListener: FeatureClickListener,
) : RecyclerView.Adapter<FeatureViewHolder>() {

    private var buttonStates: List<ButtonState> = listOf()

    enum class ButtonFeature {
        Events,
        Snapshot,
        PTT,
        PTZ,
    }

    data class ButtonState(
        val feature: ButtonFeature,
        val isEnabled: Boolean,
        val isLocked: Boolean,
    )

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(buttonStates[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_feature_button, parent, false)
        return FeatureButtonViewHolder(itemView, featureButtonClickListener)
    }

    override fun getItemCount(): Int {
        return buttonStates.size
    }

    /**
     * Finds the first entry for the feature. A feature not in the list is ignored, and only that
     * one row is redrawn.
     */
    fun setFeatureEnabled(feature: ButtonFeature, enabled: Boolean) {
        val index = buttonStates.indexOfFirst { it.feature == feature }
        if (index == -1) return

        val mutableListBtn = buttonStates.toMutableList()
        mutableListBtn[index] = mutableListBtn[index].copy(isEnabled = enabled)
        buttonStates = mutableListBtn

        notifyItemChanged(index)
    }

    fun setAllEnabled(enabled: Boolean) {
        buttonStates = buttonStates.map { it.copy(isEnabled = enabled) }
        notifyDataSetChanged()
    }

    fun setAllLocked(locked: Boolean) {
        buttonStates = buttonStates.map { it.copy(isLocked = locked) }
        notifyDataSetChanged()
    }

    /**
     * Every new button starts enabled and unlocked, dropping earlier flags; duplicate features in
     * the input give duplicate buttons.
     */
    fun setAvailableButtons(availableButtons: List<ButtonFeature>) {
        buttonStates = availableButtons.map { ButtonState(it, true, false) }
        notifyDataSetChanged()
    }

    interface FeatureClickListener {
        fun onFeatureClick(feature: ButtonFeature?)
    }
}
