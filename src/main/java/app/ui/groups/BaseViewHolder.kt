/*
 * Common base for group list holders, typed by entry kind, giving subclasses the item view's
 * resources.
 */
package app.ui.groups

import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import camera.groups.BrowseEntry

abstract class BaseViewHolder<GE : BrowseEntry>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected fun getItemResources(): Resources = itemView.resources
}
