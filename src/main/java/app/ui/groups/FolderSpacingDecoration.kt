/*
 * Gives a camera row extra top spacing when the item directly above it is a folder.
 */
package app.ui.groups

import android.graphics.Rect
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds space between folder and first camera in the folder.
 */
class FolderSpacingDecoration(private val folderToCameraSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val viewHolder = parent.getChildViewHolder(view) as? CameraViewHolder ?: return
        val position = viewHolder.adapterPosition
        // Position 0 has nothing above it, and a negative position such as NO_POSITION is skipped
        // as well.
        if (position <= 0) return

        // The previous item is searched only among attached children, so no spacing is added while
        // it is off screen.
        val previousViewHolder = parent.children
                .map(parent::getChildViewHolder)
                .firstOrNull { it.adapterPosition == position - 1 }

        if (previousViewHolder is FolderViewHolder) {
            outRect.top = folderToCameraSpacing
        }
    }
}
