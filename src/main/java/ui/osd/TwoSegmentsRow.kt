/*
 * Row data for a choice between two options. When isFirstChosen is true, firstText is the selected
 * option; when false, secondText is.
 */
package ui.osd

data class TwoSegmentsRow(
    override val id: ItemId,
    val firstText: String,
    val secondText: String,
    val isFirstChosen: Boolean,
): OsdRow(id)
