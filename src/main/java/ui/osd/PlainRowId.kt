/*
 * A single shared id for rows without their own identity, such as Spacing and TitleRow.
 */
package ui.osd

object PlainRowId : ItemId
