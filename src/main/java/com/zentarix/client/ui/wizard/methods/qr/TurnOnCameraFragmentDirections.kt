/*
 * Provides the one action that leaves the turn-on-camera step, as a static factory for an
 * argument-free direction.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

class TurnOnCameraFragmentDirections private constructor() {
    companion object {
        fun getCameraNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.getCameraNavigation)
    }
}
