/*
 * An editable text row: its id, current text, and the length limits its editor enforces.
 */
package ui.osd

data class EditableRow(
    override val id: ItemId,
    val content: CharSequence,
    val minContentLength: Int,
    val maxContentLength: Int
) : OsdRow(id)
