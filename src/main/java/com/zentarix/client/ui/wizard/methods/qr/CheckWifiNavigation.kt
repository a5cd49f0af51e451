/*
 * Gives the navigation action to the Wi-Fi check screen as argument-free directions, reachable
 * only through the companion because the constructor is private.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

class CheckWifiNavigation private constructor() {
    companion object {
        fun createRoute(): NavDirections = ActionOnlyNavDirections(ViewIds2.actionToCheckWifiScreen)
    }
}
