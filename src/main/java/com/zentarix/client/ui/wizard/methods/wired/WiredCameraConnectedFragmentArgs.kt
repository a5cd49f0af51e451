/*
 * Turns a navigation Bundle into typed arguments for the wired-camera-connected screen. fromBundle
 * requires both cameraId and cameraName to be present and non-null, and otherwise throws before
 * any object is built.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.navigation.NavArgs

public data class WiredCameraConnectedFragmentArgs(
  public val cameraId: String,
  public val cameraName: String,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): WiredCameraConnectedFragmentArgs {
      // The class loader is set before any read, so the Bundle unparcels its contents with this
      // class's loader.
      bundle.setClassLoader(WiredCameraConnectedFragmentArgs::class.java.classLoader)
      val __cameraId : String?
      if (bundle.containsKey("cameraId")) {
        __cameraId = bundle.getString("cameraId")
        if (__cameraId == null) {
          throw IllegalArgumentException("Argument \"cameraId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cameraId\" is missing and does not have an android:defaultValue")
      }
      val __cameraName : String?
      if (bundle.containsKey("cameraName")) {
        __cameraName = bundle.getString("cameraName")
        if (__cameraName == null) {
          throw IllegalArgumentException("Argument \"cameraName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"cameraName\" is missing and does not have an android:defaultValue")
      }
      // The checks above leave both locals non-null here, so they can be passed as String.
      return WiredCameraConnectedFragmentArgs(__cameraId, __cameraName)
    }
  }
}
