/*
 * Turns the Bundle handed to a navigation destination into an immutable pair of camera id and
 * camera name. fromBundle checks each key in turn and throws IllegalArgumentException if it is
 * absent or holds null, so any instance it returns has both values non-null.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import androidx.navigation.NavArgs

data class CameraConnectedFragmentArgs(
    val cameraId: String,
    val cameraName: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraConnectedFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = CameraConnectedFragmentArgs::class.java.classLoader
            val cameraId: String = if (bundle.containsKey("cameraId")) {
                bundle.getString("cameraId")
                    ?: throw IllegalArgumentException("Argument \"cameraId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"cameraId\" is missing and does not have an android:defaultValue")
            }
            val cameraName: String = if (bundle.containsKey("cameraName")) {
                bundle.getString("cameraName")
                    ?: throw IllegalArgumentException("Argument \"cameraName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"cameraName\" is missing and does not have an android:defaultValue")
            }

            // This is reached only after both keys have passed the missing-key and null checks.
            return CameraConnectedFragmentArgs(cameraId, cameraName)
        }
    }
}
