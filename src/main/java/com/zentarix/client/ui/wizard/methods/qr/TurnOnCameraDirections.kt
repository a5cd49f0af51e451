/*
 * Builds the navigation actions that lead away from the turn-on-camera step. The two actions
 * without arguments wrap an id in ActionOnlyNavDirections, while the camera-connected action also
 * carries cameraId and cameraName.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds

/**
 * With a private constructor, the class is reached only through its companion factories.
 */
class TurnOnCameraDirections private constructor() {

    companion object {
        fun actionToWizardStep(): NavDirections = ActionOnlyNavDirections(ViewIds.actionToWizardStep)

        fun actionToCameraConnectedScreen(cameraId: String, cameraName: String): NavDirections = ActionToCameraConnectedScreen(cameraId, cameraName)

        fun actionToWizardDone(): NavDirections = ActionOnlyNavDirections(ViewIds.actionToWizardDone)
    }

    private data class ActionToCameraConnectedScreen(
        val cameraId: String,
        val cameraName: String,
    ) : NavDirections {
        override val actionId: Int = ViewIds.actionToCameraConnectedScreen

        /**
         * A new Bundle is built on each read, so changes a caller makes to one returned Bundle do
         * not show up in later reads.
         */
        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                bundle.putString("cameraId", cameraId)
                bundle.putString("cameraName", cameraName)
                return bundle
            }
    }
}
