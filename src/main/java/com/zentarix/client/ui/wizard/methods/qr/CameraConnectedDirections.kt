/*
 * Creates argument-free navigation directions, one toward the camera-connected destination and one
 * toward the cancelled one, through a companion on a class that cannot be instantiated.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

class CameraConnectedDirections private constructor() {

    companion object {

        fun actionToCameraConnected(): NavDirections = ActionOnlyNavDirections(R.id.action_to_camera_connected)

        fun actionToCancelled(): NavDirections = ActionOnlyNavDirections(R.id.actionToCancelled)
    }
}
