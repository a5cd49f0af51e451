/*
 * Sealed base for OSD settings list rows, each keyed by an ItemId.
 */
package ui.osd

sealed class OsdRow(open val id: ItemId)
