/*
 * Builds the navigation action that opens the camera reconnecting screen, carrying the network
 * name, password and protection type as bundle arguments. Neither class can be constructed from
 * outside, so callers get an instance only through the companion factory, typed as plain
 * NavDirections.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zentarix.client.R
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType
import java.io.Serializable

class CameraReconnectingDirections private constructor() {
    private data class ActionToCameraReconnectingScreen(
        val ssid: String,
        val password: String,
        val protectionType: ProtectionType?
    ) : NavDirections {
        override val actionId: Int = R.id.actionToCameraReconnectingScreen
        /**
         * A getter rather than a stored value, so every read builds a new Bundle from the current
         * fields.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("ssid", this@ActionToCameraReconnectingScreen.ssid)
                putString("password", this@ActionToCameraReconnectingScreen.password)
                // The protection type is written as a Parcelable if its class implements
                // Parcelable, otherwise as a Serializable; if it is neither, no "protectionType"
                // key is written at all, and a null value is stored as null.
                if (Parcelable::class.java.isAssignableFrom(ProtectionType::class.java)) {
                    putParcelable(
                        "protectionType",
                        this@ActionToCameraReconnectingScreen.protectionType as Parcelable?
                    )
                } else if (Serializable::class.java.isAssignableFrom(ProtectionType::class.java)
                ) {
                    putSerializable(
                        "protectionType",
                        this@ActionToCameraReconnectingScreen.protectionType as? Serializable
                    )
                }
            }
    }

    companion object {
        fun actionToCameraReconnectingScreen(
            ssid: String,
            password: String,
            protectionType: ProtectionType?
        ): NavDirections = ActionToCameraReconnectingScreen(ssid, password, protectionType)
    }
}
