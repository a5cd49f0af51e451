/*
 * Identifies a row by a pattern string; equality compares only that pattern.
 */
package ui.osd

data class DateFormatId(val pattern: String) : ItemId
