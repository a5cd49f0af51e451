package com.zentarix.client.ui.cameras

import com.zentarix.client.ui.cameras.CamerasFragment.ViewState as ScreenState

/**
 * A suspending wrapper that passes each new state on to the fragment's renderState.
 */
private class ScreenStateUpdater internal constructor(private val fragment: CamerasFragment) {
    suspend operator fun invoke(newState: ScreenState) {
        fragment.renderState(newState)
    }
}
