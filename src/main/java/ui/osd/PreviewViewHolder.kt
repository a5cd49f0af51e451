/*
 * Shows a PreviewRow as an image with a progress spinner and an error label, and forwards taps on
 * the image and on the renew and change buttons. The listeners are set once at creation and pass
 * this holder, so the receiver can find the row it belongs to.
 */
package ui.osd

import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PreviewButtonsBinding

class PreviewViewHolder(
    private val binding: PreviewButtonsBinding,
    onImageClick: (PreviewViewHolder, ImageView) -> Unit,
    onRenewClick: (PreviewViewHolder) -> Unit,
    onChangeClick: (PreviewViewHolder) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.previewImage.setOnClickListener { onImageClick(this, binding.previewImage) }
        binding.renewButton.setOnClickListener { onRenewClick(this) }
        binding.changeButton.setOnClickListener { onChangeClick(this) }
        // A fixed transition name lets the image take part in a shared-element transition keyed by
        // that name.
        ViewCompat.setTransitionName(binding.previewImage, "settings_view_transition")
    }

    fun bind(row: PreviewRow) {
        // A null bitmap clears the previous image.
        binding.previewImage.setImageBitmap(row.bitmap)
        // DONE hides both the spinner and the error label; LOADING and ERROR each show exactly one
        // of them.
        binding.previewProgress.visibility =
            if (row.state == PreviewRow.PreviewState.LOADING) View.VISIBLE else View.GONE
        binding.previewErrorLabel.visibility =
            if (row.state == PreviewRow.PreviewState.ERROR) View.VISIBLE else View.GONE
    }
}
