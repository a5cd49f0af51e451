/*
 * Wired step that passes 1 to its base class and, on next, navigates to the
 * WiredCameraNotConnectedNavigation destination.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.fragment.findNavController

class ConnectEthernetFragment : WiredConnectionStepFragment(1) {
    override fun navigateToNextStep() {
        findNavController().navigate(WiredCameraNotConnectedNavigation.getDestinationAction())
    }
}
