/*
 * A blank row whose height, truncated to whole pixels, is applied by SpacingViewHolder.
 */
package ui.osd

data class Spacing(val height: Float) : OsdRow(PlainRowId)
