/*
 * Supplies the navigation action that leaves the camera reconnecting screen, carrying no
 * arguments.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

class CameraReconnectingNavigation {

    companion object {
        fun createAction(): NavDirections = ActionOnlyNavDirections(R.id.actionFromCameraReconnecting)
    }
}
