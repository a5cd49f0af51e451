package com.zentarix.client.ui.player.ptt

/**
 * What the push-to-talk calling button shows: connecting (spinner), calling (red circle with the
 * wave animation) or error (the button hides).
 */
enum class ButtonState {
    CONNECTING,
    CALLING,
    ERROR,
}
