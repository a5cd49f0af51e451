package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TutorialPageBinding

class TutorialViewHolder(
    private val binding: TutorialPageBinding,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Each field is set from a resource id, not from literal text or a bitmap.
     */
    fun bind(resources: TutorialScreen) {
        binding.image.setImageResource(resources.image)
        binding.header.setText(resources.header)
        binding.text.setText(resources.message)
    }
}
