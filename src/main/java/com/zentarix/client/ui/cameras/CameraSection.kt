/*
 * Enumerates five camera sections: live, events, storage, share, analytics.
 */
package com.zentarix.client.ui.cameras

internal enum class CameraSection {
    Live,
    Events,
    Storage,
    Share,
    Analytics
}
