/*
 * Builds a NavDirections holding only the action ID ViewIds2.notConnectedDestinationAction and no
 * arguments, as a new instance per call.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

internal class WiredCameraNotConnectedNavigation {

    companion object {
        fun getDestinationAction(): NavDirections = ActionOnlyNavDirections(
            actionId = ViewIds2.notConnectedDestinationAction,
        )
    }
}
