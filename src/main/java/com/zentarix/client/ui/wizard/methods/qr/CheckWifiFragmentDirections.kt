package com.zentarix.client.ui.wizard.methods.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

/**
 * From the phone Wi-Fi check of the QR path to the "turn on the camera" step.
 */
class CheckWifiFragmentDirections private constructor() {
    companion object {
        fun actionConnected(): NavDirections = ActionOnlyNavDirections(R.id.actionConnected)
    }
}
