/*
 * Carries the one required errorType navigation argument and rebuilds it from a Bundle through
 * fromBundle, which throws rather than falling back to a default when the value cannot be read.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

public data class WiredCameraNotConnectedFragmentArgs(
  public val errorType: ErrorType,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): WiredCameraNotConnectedFragmentArgs {
      // The class loader is set before reading so that a Parcelable or Serializable value of an
      // app class can be restored from the bundle.
      bundle.classLoader = WiredCameraNotConnectedFragmentArgs::class.java.classLoader
      val __errorType : ErrorType?
      if (bundle.containsKey("errorType")) {
        if (Parcelable::class.java.isAssignableFrom(ErrorType::class.java) ||
            Serializable::class.java.isAssignableFrom(ErrorType::class.java)) {
          __errorType = bundle.get("errorType") as ErrorType?
        } else {
          throw UnsupportedOperationException(ErrorType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected as well.
        if (__errorType == null) {
          throw IllegalArgumentException("Argument \"errorType\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"errorType\" is missing and does not have an android:defaultValue")
      }
      return WiredCameraNotConnectedFragmentArgs(__errorType)
    }
  }
}
