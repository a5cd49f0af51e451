/*
 * Provides navigation actions out of the wired-connection screen, neither of which passes any
 * arguments.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R
import com.zentarix.client.ViewIds2

class WiredFragmentDirections {
    companion object {
        fun actionToWifiReconnectionSupported(
        ): NavDirections = ActionOnlyNavDirections(
            ViewIds2.action_to_wifi_reconnection_supported
        )

        /**
         * The action id comes from R.id, while the other action takes its id from ViewIds2.
         */
        fun toNextStep(): NavDirections = ActionOnlyNavDirections(R.id.actionToWiredCameraConnecting)
    }
}
