/*
 * Builds the navigation directions for leaving the connection-type choice: one action carries no
 * arguments, and the other packs a wired connection type and an optional device id into a Bundle.
 * Callers get NavDirections only through the companion factories. The arguments Bundle is built
 * anew on each read of the property.
 */
package com.zentarix.client.ui.wizard.methodchoose

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

import java.io.Serializable

class ChooseConnectionTypeDirections {
    companion object {
        fun actionWithoutArguments(): NavDirections = ActionOnlyNavDirections(ViewIds2.action_without_arguments)

        /**
         * deviceId defaults to null; even then the Bundle still gets a "deviceId" key, mapped to
         * null.
         */
        fun actionToWiredConnectionFlow(connectionType: WiredCameraConnectionType, deviceId: String? = null): NavDirections =
            ActionToWiredConnectionFlow(connectionType, deviceId)
    }

    private data class ActionToWiredConnectionFlow(
        val connectionType: WiredCameraConnectionType, val deviceId: String?
    ) : NavDirections {
        override val actionId: Int = ViewIds2.action_to_wired_connection_flow

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is checked before Serializable, so a type that implements both is
                // stored as Parcelable. Whoever reads "connectionType" from this Bundle must use
                // the getter that matches the branch taken here.
                if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putParcelable("connectionType", connectionType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putSerializable("connectionType", connectionType as Serializable)
                } else {
                    throw UnsupportedOperationException(WiredCameraConnectionType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                result.putString("deviceId", deviceId)
                return result
            }
    }
}
