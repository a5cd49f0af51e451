/*
 * Shows a TwoSegmentsRow as two toggle buttons and reports which one was tapped, with true meaning
 * the left.
 */
package ui.osd

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ToggleButtonGroupBinding

class TwoSegmentsViewHolder(
    private val binding: ToggleButtonGroupBinding,
    onCheckListener: (holder: TwoSegmentsViewHolder, first: Boolean) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    init {
        // These are click listeners, so the programmatic check in bind does not report a tap.
        binding.leftButton.setOnClickListener { onCheckListener(this, true) }
        binding.rightButton.setOnClickListener { onCheckListener(this, false) }
    }

    fun bind(row: TwoSegmentsRow) {
        binding.leftButton.text = row.firstText
        binding.rightButton.text = row.secondText
        // Exactly one button is checked: the left when isFirstChosen is true, otherwise the right.
        binding.root.check(if (row.isFirstChosen) binding.leftButton.id else binding.rightButton.id)
    }
}
