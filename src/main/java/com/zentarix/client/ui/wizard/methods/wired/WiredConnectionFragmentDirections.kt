/*
 * Builds navigation directions for the wired connection flow. Four factory methods wrap a fixed
 * action ID and pass no arguments. The restart action instead returns a private data class that
 * packs the connection type and device ID into a new Bundle each time its arguments are read. The
 * private constructor blocks instances, so callers go through the companion object.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import java.io.Serializable

class WiredConnectionFragmentDirections private constructor() {
    companion object {
        fun actionToSerialNotFound(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.actionToSerialNotFound)

        fun actionToEnterSerialNumber(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.actionToEnterSerialNumber)

        fun toNextStep(): NavDirections = ActionOnlyNavDirections(R.id.actionToConnectEthernet)

        fun toInstructions(): NavDirections = ActionOnlyNavDirections(R.id.action_to_desktop_connection)

        fun actionRestartWiredConnectionFlow(
            connectionType: WiredCameraConnectionType,
            deviceId: String?
        ): NavDirections =
            ActionRestartWiredConnectionFlow(connectionType, deviceId)
    }

    /**
     * As a data class, two restart directions with equal arguments compare equal.
     */
    private data class ActionRestartWiredConnectionFlow(
        public val connectionType: WiredCameraConnectionType,
        public val deviceId: String?
    ) : NavDirections {
        override val actionId: Int = ViewIds2.actionRestartWiredConnectionFlow

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is checked before Serializable, so an enum takes the Serializable
                // branch unless it also implements Parcelable.
                if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putParcelable("connectionType", this.connectionType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putSerializable("connectionType", this.connectionType as Serializable)
                } else {
                    throw UnsupportedOperationException("${WiredCameraConnectionType::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }

                // A null deviceId is stored as a null string under its key.
                result.putString("deviceId", this.deviceId)
                return result
            }
    }
}
