/*
 * Callback that receives a row's id and its new on or off state.
 */
package ui.osd

fun interface ToggleListener {
    fun onToggle(id: ItemId, isOn: Boolean)
}
