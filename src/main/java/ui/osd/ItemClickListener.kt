/*
 * Callback that receives the id of a clicked row or of a preview button.
 */
package ui.osd

fun interface ItemClickListener {
    fun onRowClick(id: ItemId)
}
