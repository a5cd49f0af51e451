/*
 * Reads navigation arguments from a Bundle into a typed holder whose only field is a required,
 * non-null cameraId string.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.navigation.NavArgs

data class WifiReconnectionSupportedFragmentArgs(
    val cameraId: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WifiReconnectionSupportedFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = WifiReconnectionSupportedFragmentArgs::class.java.classLoader
            val __cameraId : String?
            if (bundle.containsKey("cameraId")) {
                __cameraId = bundle.getString("cameraId")
                if (__cameraId == null) {
                    throw IllegalArgumentException("Argument \"cameraId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"cameraId\" is missing and does not have an android:defaultValue")
            }
            return WifiReconnectionSupportedFragmentArgs(__cameraId)
        }
    }
}
