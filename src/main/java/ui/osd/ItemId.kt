package ui.osd

/**
 * Marker for the identity of a row in the overlay settings list (OsdRowId, PlainRowId, DateFormatId).
 */
interface ItemId
