/*
 * Builds the navigation actions the wired camera wizard uses. Each companion factory wraps its
 * arguments in a private NavDirections data class, and the navigation component reads that
 * object's actionId and arguments Bundle. The Bundle is built anew on every read of arguments,
 * under fixed keys that the receiving screen must read back under the same names.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import java.io.Serializable

class WiredCameraWizardDirections {
    /**
     * Callers get only the NavDirections interface, and the concrete action classes stay private,
     * so these factories are the only way to build them.
     */
    companion object {
        fun restartConnectionFlow(connectionType: WiredCameraConnectionType, deviceId: String?): NavDirections =
            ActionRestartWiredConnectionFlow(connectionType, deviceId)

        fun toNotConnectedScreen(errorType: ErrorType): NavDirections =
            ActionToWiredCameraNotConnectedScreen(errorType)

        fun toConnectedScreen(cameraId: String, cameraName: String): NavDirections =
            ActionToWiredCameraConnectedScreen(cameraId, cameraName)
    }

    /**
     * Class for describing an action  to restart connection flow
     */
    private data class ActionRestartWiredConnectionFlow(
        val connectionType: WiredCameraConnectionType,
        val deviceId: String?
    ) : NavDirections {
        /**
         * This is fixed per class, so two instances with different arguments still lead to the
         * same navigation action.
         */
        override val actionId: Int =
            ViewIds2.action_restart_wired_connection_flow
        override val arguments: Bundle
            @Suppress("UNCHECKED_CAST")
            get() {
                val result = Bundle()
                // The check runs on the declared class, not the value. An enum that does not
                // implement Parcelable lands in the Serializable branch, since every Java enum is
                // Serializable.
                if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putParcelable("connectionType", this.connectionType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putSerializable("connectionType", this.connectionType as Serializable)
                } else {
                    // This is thrown from the getter, so an unsupported type fails when the
                    // arguments are read, not when the action is built.
                    throw UnsupportedOperationException(
                        WiredCameraConnectionType::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // A null deviceId is stored as null under its key, so the receiver reads null
                // back.
                result.putString("deviceId", this.deviceId)
                return result
            }
    }

    /**
     * Class for describing an action  to connected screen
     */
    private data class ActionToWiredCameraConnectedScreen(
        val cameraId: String,
        val cameraName: String
    ) : NavDirections {
        override val actionId: Int =
            ViewIds2.action_to_wired_camera_connected_screen
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("cameraId", this.cameraId)
                result.putString("cameraName", this.cameraName)
                return result
            }
    }

    /**
     * Class for describing an action  to not connected screen
     */
    private data class ActionToWiredCameraNotConnectedScreen(
        val errorType: ErrorType
    ) : NavDirections {
        override val actionId: Int =
            ViewIds2.action_to_wired_camera_not_connected_screen
        override val arguments: Bundle
            @Suppress("UNCHECKED_CAST")
            get() {
                val result = Bundle()
                // This uses the same runtime choice as for connectionType: Parcelable first, then
                // Serializable, and otherwise the getter throws.
                if (Parcelable::class.java.isAssignableFrom(ErrorType::class.java)) {
                    result.putParcelable("errorType", this.errorType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ErrorType::class.java)) {
                    result.putSerializable("errorType", this.errorType as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        ErrorType::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }
    }
}
