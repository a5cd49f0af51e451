/*
 * Holds the required scan format for the scanner helper destination and rebuilds it from a
 * navigation Bundle. fromBundle throws when the value is missing or null, so a built instance
 * always has a format.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import java.io.Serializable

data class ScannerHelperFragmentArgs(
  val scanFormat: ScanFormat,
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ScannerHelperFragmentArgs {
      // The class loader is set before reading so that a Parcelable value can be unmarshalled from
      // the bundle.
      bundle.classLoader = ScannerHelperFragmentArgs::class.java.classLoader
      val __scanFormat : ScanFormat?
      if (bundle.containsKey("scanFormat")) {
        // This checks the type at runtime: if ScanFormat is neither Parcelable nor Serializable,
        // the read is refused with UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(ScanFormat::class.java) ||
            Serializable::class.java.isAssignableFrom(ScanFormat::class.java)) {
          __scanFormat = bundle.get("scanFormat") as ScanFormat?
        } else {
          throw UnsupportedOperationException(ScanFormat::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key.
        if (__scanFormat == null) {
          throw IllegalArgumentException("Argument \"scanFormat\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"scanFormat\" is missing and does not have an android:defaultValue")
      }
      return ScannerHelperFragmentArgs(__scanFormat)
    }
  }
}
