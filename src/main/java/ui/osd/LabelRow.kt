/*
 * Row data for ItemRowHolder.bind. Only id and title are required, and the other fields default to
 * empty or off.
 */
package ui.osd

import com.zentarix.client.widget.StatusIndicator

data class LabelRow (
    override val id: ItemId,
    val title: String,
    val subTitle: String = "",
    val status: StatusIndicator.Status = StatusIndicator.Status.None,
    val statusText: String = "",
    val isChecked: Boolean = false,
): OsdRow(id)
