/*
 * Names the six settings screens of the OSD settings flow.
 */
package ui.osd

enum class SettingsScreen {
    COMMON_SETTINGS_SCREEN,
    CAMERA_NAME_SCREEN,
    DATE_AND_TEXT_STYLE_SCREEN,
    DATE_FORMAT_SCREEN,
    DATE_FORMAT_24H_SCREEN,
    TEXT_POSITIONING_SCREEN,
}
