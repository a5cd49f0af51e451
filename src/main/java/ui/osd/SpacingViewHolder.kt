/*
 * Shows a blank Space that spans the row width; each bind sets its height from a Spacing row,
 * truncated to whole pixels, so 12.7 becomes 12.
 */
package ui.osd

import android.content.Context
import android.view.ViewGroup
import android.widget.Space
import androidx.recyclerview.widget.RecyclerView

class SpacingViewHolder(context: Context) : RecyclerView.ViewHolder(Space(context)) {

    init {
        itemView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun bindSpacing(item: Spacing) {
        itemView.layoutParams = itemView.layoutParams.apply { height = item.height.toInt() }
    }
}
