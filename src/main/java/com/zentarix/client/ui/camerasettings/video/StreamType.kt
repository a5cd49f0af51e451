package com.zentarix.client.ui.camerasettings.video

/**
 * The camera's two video streams: the main (full quality) one and the sub (lower quality) one.
 */
enum class StreamType {
    Main,
    Sub
}
