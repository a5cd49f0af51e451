/*
 * Fixed identifiers for the OSD settings rows and their buttons; as an ItemId, each one can key a
 * row.
 */
package ui.osd

enum class OsdRowId : ItemId {
    INACTIVE,
    CAMERA_NAME_ON_OFF,
    DATE_ON_OFF,
    CAMERA_NAME_ON_OFF_SWITCH,
    CAMERA_NAME_EDIT,
    PREVIEW_IMAGE,
    PREVIEW_RENEW,
    PREVIEW_CHANGE,
    DATE_ON_OFF_SWITCH,
    DATE_FORMAT,
    DAY_OF_THE_WEEK,
    DATE_FORMAT_24H,
    TRANSPARENCY,
    FLASHING,
}
