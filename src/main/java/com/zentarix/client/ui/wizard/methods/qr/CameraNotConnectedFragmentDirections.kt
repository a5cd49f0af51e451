package com.zentarix.client.ui.wizard.methods.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

/**
 * From "camera not connected" back to the start of the QR path.
 */
class CameraNotConnectedFragmentDirections private constructor() {
    companion object {
        fun actionRetry(): NavDirections = ActionOnlyNavDirections(R.id.actionRetry)
    }
}
