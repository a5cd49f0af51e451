/*
 * Holds one RecyclerView row made from a SettingsItem view and fills it from a LabelRow. The
 * constructor creates the view, reports clicks by passing this holder to the caller's callback,
 * and sets up the check icon hidden. bind then resets title, subtitle, status and check icon each
 * time the holder is reused.
 */
package ui.osd

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.ViewIds
import com.zentarix.client.MenuIds
import com.zentarix.client.widget.SettingsItem
import java.util.Locale

class ItemRowHolder(
    context: Context,
    clickListener: (ItemRowHolder) -> Unit
) : RecyclerView.ViewHolder(SettingsItem(context)) {

    private val item: SettingsItem = itemView as SettingsItem

    init {
        item.setOnClickListener { view -> onItemClick(clickListener, this,  view) }

        item.hideBorders()
        item.endIcon.setImageResource(ViewIds.checkedIcon)
        item.endIcon.imageTintList = ColorStateList.valueOf(com.google.android.material.color.MaterialColors.getColor(item, MenuIds.checkedIconTint))
        item.endIcon.visibility = View.GONE
    }

    private fun onItemClick(
        clickListener: (ItemRowHolder) -> Unit,
        holder: ItemRowHolder,
        view: View
    ) {
        clickListener.invoke(holder)
    }

    fun bind(row: LabelRow) {
        item.text = row.title
        item.setSubText(row.subTitle)

        // A non-blank statusText takes priority over status and is shown lowercased in the default
        // locale, so "ON" appears as "on". Otherwise the status indicator is shown.
        if (row.statusText.isNotBlank()) {
            item.setAltText(row.statusText.lowercase(Locale.getDefault()))
        } else {
            item.altTextHelper.setStatus(row.status)
        }

        // Visibility is set in both branches so a recycled view does not keep the check mark from
        // a previous row.
        item.endIcon.visibility = if (row.isChecked) View.VISIBLE else View.GONE
    }
}
