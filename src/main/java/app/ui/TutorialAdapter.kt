/*
 * RecyclerView adapter that shows one tutorial page per TutorialScreen. Each holder inflates a
 * TutorialPageBinding, and binding hands the screen at that position to the holder.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TutorialPageBinding

class TutorialAdapter(
    private val screensResources: List<TutorialScreen>,
) : RecyclerView.Adapter<TutorialViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TutorialViewHolder = TutorialPageBinding
        .inflate(LayoutInflater.from(parent.context), parent, false)
        .let(::TutorialViewHolder)

    override fun onBindViewHolder(
        holder: TutorialViewHolder,
        position: Int,
    ) = holder.bind(screensResources[position])

    override fun getItemCount(): Int = screensResources.size
}
