/*
 * Holds one RecyclerView row made from a SettingsToggleItem and fills it from a ToggleRow. The
 * constructor installs a ToggleListener that sends this holder and the new checked state to the
 * caller's callback. bind then updates title, subtitle, switch position and wait status.
 */
package ui.osd

import android.content.Context
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.PluralsIds
import com.zentarix.client.widget.MutableCheckListener
import com.zentarix.client.widget.SettingsToggleItem

class ToggleRowHolder(
    context: Context,
    onToggleListener: (ToggleRowHolder, Boolean) -> Unit
)
    : RecyclerView.ViewHolder(
    SettingsToggleItem(context, null, 0, PluralsIds.toggleItemStyle)
) {

    private val toggle: SettingsToggleItem = itemView as SettingsToggleItem

    /**
     * A nested, not inner, class, so the holder reaches it explicitly through the holder
     * parameter.
     */
    class ToggleListener(
        private val onToggleListener: (ToggleRowHolder, Boolean) -> Unit,
        private val holder: ToggleRowHolder,
    ) : MutableCheckListener() {

        override fun onChecked(buttonView: CompoundButton, isChecked: Boolean) {
            onToggleListener.invoke(holder, isChecked)
        }
    }

    init {
        toggle.setOnCheckedChangeListener(ToggleListener(onToggleListener, this))
        toggle.hideBorders()
    }

    fun bind(row: ToggleRow) {
        toggle.title = row.title
        toggle.subtitle = row.subTitle
        toggle.setCheckedSilently(row.switchIsOn)
        toggle.setWaitStatus(row.isInProgress)
    }
}
