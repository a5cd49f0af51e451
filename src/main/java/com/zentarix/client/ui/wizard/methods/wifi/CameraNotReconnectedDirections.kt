/*
 * Builds the navigation action to the camera-not-reconnected destination. The companion factory
 * wraps both values in a private NavDirections whose arguments bundle carries them under the same
 * keys that CameraNotReconnectedFragmentArgs.fromBundle reads back.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

class CameraNotReconnectedDirections private constructor() {
    private data class ActionToCameraNotReconnectedScreen(
        val isConnectionLost: Boolean,
        val fallbackSsid: String?
    ) : NavDirections {
        override val actionId: Int = ViewIds2.actionToCameraNotReconnectedScreen

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isConnectionLost", this.isConnectionLost)
                // putString with a null fallbackSsid still creates the key, so the args reader
                // finds it present and accepts the null.
                result.putString("fallbackSsid", this.fallbackSsid)
                return result
            }
    }

    companion object {
        fun actionToCameraNotReconnectedScreen(
            isConnectionLost: Boolean,
            fallbackSsid: String?
        ): NavDirections =
            ActionToCameraNotReconnectedScreen(isConnectionLost, fallbackSsid)
    }
}
