/*
 * Holds the three optional navigation arguments for the summary screen and rebuilds them from a
 * Bundle. Each key is read on its own, and an absent key yields null. An empty bundle therefore
 * produces all-null args, which the fragment then rejects.
 */
package com.zentarix.client.ui.wizard.summary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import java.io.Serializable

data class CameraModelSummaryFragmentArgs(
  val wirelessCameraConnectionType: WirelessCameraConnectionType? = null,
  val wiredCameraConnectionType: WiredCameraConnectionType? = null,
  val deviceId: String? = null
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CameraModelSummaryFragmentArgs {
      // Points the bundle at this app's class loader so that stored Parcelable or Serializable
      // values can be unmarshalled into the app's own types.
      bundle.classLoader = CameraModelSummaryFragmentArgs::class.java.classLoader
      val __wirelessCameraConnectionType : WirelessCameraConnectionType?
      if (bundle.containsKey("wirelessCameraConnectionType")) {
        // A runtime check on the declared type, not on the stored value. It throws only if
        // WirelessCameraConnectionType is neither Parcelable nor Serializable.
        if (Parcelable::class.java.isAssignableFrom(WirelessCameraConnectionType::class.java) ||
            Serializable::class.java.isAssignableFrom(WirelessCameraConnectionType::class.java)) {
          // A key present with a null value also gives null. A stored value of another type makes
          // the cast throw ClassCastException.
          __wirelessCameraConnectionType =
              bundle.get("wirelessCameraConnectionType") as WirelessCameraConnectionType?
        } else {
          throw UnsupportedOperationException(WirelessCameraConnectionType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __wirelessCameraConnectionType = null
      }

      val __wiredCameraConnectionType : WiredCameraConnectionType?
      if (bundle.containsKey("wiredCameraConnectionType")) {
        if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java) ||
            Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
          __wiredCameraConnectionType =
              bundle.get("wiredCameraConnectionType") as WiredCameraConnectionType?
        } else {
          throw UnsupportedOperationException(WiredCameraConnectionType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __wiredCameraConnectionType = null
      }

      val __deviceId : String?
      if (bundle.containsKey("deviceId")) {
        // Bundle.getString returns null when the stored value is not a String.
        __deviceId = bundle.getString("deviceId")
      } else {
        __deviceId = null
      }
      return CameraModelSummaryFragmentArgs(__wirelessCameraConnectionType, __wiredCameraConnectionType,
          __deviceId)
    }
  }
}
