/*
 * Wired step that passes 2 to its base class and, on next, navigates with
 * WiredFragmentDirections.toNextStep.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.fragment.findNavController

class TurnOnPowerFragment : WiredConnectionStepFragment(2) {
    override fun navigateToNextStep() {
        findNavController().navigate(WiredFragmentDirections.toNextStep())
    }
}
