/*
 * Holds one tutorial page's binding and fills its image, header and text views from the resource
 * ids of a TutorialScreen.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TutorialPageBinding

class TutorialViewHolder(
    private val binding: TutorialPageBinding,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(resources: TutorialScreen) {
        binding.tutorialImage.setImageResource(resources.image)
        binding.tutorialHeader.setText(resources.header)
        binding.tutorialText.setText(resources.message)
    }
}
