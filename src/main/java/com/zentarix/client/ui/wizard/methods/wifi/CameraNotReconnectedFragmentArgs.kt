/*
 * Holds the two arguments of the camera-not-reconnected destination and rebuilds them from a
 * navigation Bundle. Equality covers both fields, so two instances with the same flag and SSID
 * compare equal and hash alike.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import androidx.navigation.NavArgs

class CameraNotReconnectedFragmentArgs(
    val isConnectionLost: Boolean,
    val fallbackSsid: String?
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class.java != other::class.java)
            return false

        other as CameraNotReconnectedFragmentArgs

        if (this.isConnectionLost != other.isConnectionLost) return false
        if (this.fallbackSsid != other.fallbackSsid) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from 1 or 0 for the flag and mixes in the SSID hash with multiplier 31; for true
        // and a null SSID the result is 31 * 1 + 0 = 31.
        var result = if (this.isConnectionLost) 1 else 0
        result = 31 * result + (this.fallbackSsid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CameraNotReconnectedFragmentArgs(" +
            "isConnectionLost=${this.isConnectionLost}, " +
            "fallbackSsid=${this.fallbackSsid})"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraNotReconnectedFragmentArgs {
            // Points the bundle at this class's loader before reading, so any values it unparcels
            // resolve against the app's classes.
            bundle.classLoader = CameraNotReconnectedFragmentArgs::class.java.classLoader
            val __isConnectionLost: Boolean
            if (bundle.containsKey("isConnectionLost")) {
                __isConnectionLost = bundle.getBoolean("isConnectionLost")
            } else {
                throw IllegalArgumentException("Required argument \"isConnectionLost\" is missing and does not have an android:defaultValue")
            }
            val fallbackSsid: String?
            if (bundle.containsKey("fallbackSsid")) {
                fallbackSsid = bundle.getString("fallbackSsid")
            } else {
                throw IllegalArgumentException("Required argument \"fallbackSsid\" is missing and does not have an android:defaultValue")
            }
            return CameraNotReconnectedFragmentArgs(__isConnectionLost, fallbackSsid)
        }
    }
}
