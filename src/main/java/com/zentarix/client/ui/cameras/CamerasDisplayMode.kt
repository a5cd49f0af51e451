package com.zentarix.client.ui.cameras

/**
 * What the cameras tab lists: the plain camera list or the groups (folders) view.
 */
enum class CamerasDisplayMode {
    CAMERAS,
    GROUPS
}
