/*
 * A switch row with a title, a subtitle, the switch state and an in-progress flag, keyed by its
 * id.
 */
package ui.osd

data class ToggleRow(
    override val id: ItemId,
    val title: String,
    val subTitle: String,
    val switchIsOn: Boolean,
    val isInProgress: Boolean
) : OsdRow(id)
