/*
 * Shows a TitleRow's text in a SettingsGroup view whose divider is hidden once, when the holder is
 * created.
 */
package ui.osd

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.widget.SettingsGroup

class TitleViewHolder(context: Context) : RecyclerView.ViewHolder(SettingsGroup(context)) {

    private val group: SettingsGroup = itemView as SettingsGroup

    init {
        group.setDividerVisible(false)
    }

    fun bindTitle(titleRow: TitleRow) {
        group.setText(titleRow.text)
    }
}
