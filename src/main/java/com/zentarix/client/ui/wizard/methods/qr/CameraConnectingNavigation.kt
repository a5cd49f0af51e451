/*
 * Provides the NavDirections for the camera-connecting action, which carries no arguments, only
 * the action id.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

class CameraConnectingNavigation {
    companion object {
        fun getDestination(): NavDirections = ActionOnlyNavDirections(R.id.action_camera_connecting)
    }
}
