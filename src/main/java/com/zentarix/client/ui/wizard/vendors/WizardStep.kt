/*
 * Sealed set of outcomes a vendor wizard step can lead to: finishing, opening a browser at a URI,
 * closing, or showing a camera model summary.
 */
package com.zentarix.client.ui.wizard.vendors

import android.net.Uri
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType

sealed interface WizardStep {
    object DoneStep : WizardStep

    data class Browser(val uri: Uri) : WizardStep

    object CloseStep : WizardStep

    data class CameraModelSummary(
        val modelInfo: CameraModelInfo,
        val wirelessCameraConnectionType: WirelessCameraConnectionType?,
        val wiredCameraConnectionType: WiredCameraConnectionType?,
    ) : WizardStep {
        /**
         * require throws IllegalArgumentException when both connection types are null; either one
         * or both may be set.
         */
        init {
            require(wirelessCameraConnectionType != null || wiredCameraConnectionType != null) {
                "At least one of the camera connection types must be provided"
            }
        }
    }
}
