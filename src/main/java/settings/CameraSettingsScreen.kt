package settings

/** A camera-settings page that a notification or worker opens on top of the settings screen. */
enum class CameraSettingsScreen {
    VIDEO,
    RENAME,
}
