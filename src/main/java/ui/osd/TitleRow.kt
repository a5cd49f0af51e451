/*
 * A section title row whose text TitleViewHolder shows; all titles share PlainRowId.
 */
package ui.osd

data class TitleRow(val text: String) : OsdRow(PlainRowId)
