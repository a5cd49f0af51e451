/*
 * Binds one JalnoTro into a row of the notification list and reports taps on that row; bind fills
 * every view, including the face image load and the time label, while bindTime can be called on
 * its own to refresh only the relative time.
 */
package app.ui.notifications

import android.content.res.ColorStateList

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.FaceItemBinding

import com.zentarix.client.ViewIds
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import com.zentarix.client.utility.loadTintedDrawable

class NotificationViewHolder(
    private val binding: FaceItemBinding,
    private val onClick: (NotificationViewHolder) -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    init {
        // The listener is set once per holder and hands back the holder rather than an item, so
        // the caller works out which row was tapped at click time.
        binding.root.setOnClickListener {
            onClick(this)
        }
    }

    fun bind(notification: JalnoTro) {
        val context = binding.root.context
        val placeholderDrawable = context.loadTintedDrawable(ViewIds.facePlaceholder)
        binding.faceImage.loadFaceImage(notification.eventImageUrl, placeholderDrawable, binding.faceProgress)

        // galleryColor sets both the mark background and the tint of the label icon.
        binding.faceMark.setBackgroundColor(notification.galleryColor)
        ImageViewCompat.setImageTintList(binding.listLabel, ColorStateList.valueOf(notification.galleryColor))
        binding.listLabelName.text = notification.galleryName
        binding.nameText.text = notification.personName
        binding.descriptionText.text = notification.personDescription
        binding.cameraName.text = notification.cameraName
        bindTime(notification)
    }

    fun bindTime(notification: JalnoTro) {
        val context = binding.root.context
        binding.timeText.text = notification.toSmartTimeString(context)
    }
}
