/*
 * Rebuilds the sticker scanner's single argument, the scan format, from either a fragment argument
 * Bundle or a SavedStateHandle. Both readers follow the same rules. A missing key yields
 * ScanFormat.DeviceModel, and a key holding null throws IllegalArgumentException. A type that is
 * neither Parcelable nor Serializable throws UnsupportedOperationException.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import java.io.Serializable

data class CameraStickerScannerFragmentArgs(
    val scanFormat: ScanFormat = ScanFormat.DeviceModel
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraStickerScannerFragmentArgs {
            // The class loader is set before reading so that Parcelable values of app classes can
            // be unmarshalled from the Bundle.
            bundle.classLoader = CameraStickerScannerFragmentArgs::class.java.classLoader
            val __scanFormat : ScanFormat
            if (bundle.containsKey("scanFormat")) {
                // Either interface is enough here because bundle.get returns the stored object
                // whichever put method wrote it.
                if (Parcelable::class.java.isAssignableFrom(ScanFormat::class.java) ||
                        Serializable::class.java.isAssignableFrom(ScanFormat::class.java)) {
                    __scanFormat = bundle.get("scanFormat") as ScanFormat?
                            ?: throw IllegalArgumentException("Argument \"scanFormat\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(ScanFormat::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // Example: a Bundle without a scanFormat key gives
                // CameraStickerScannerFragmentArgs(ScanFormat.DeviceModel).
                __scanFormat = ScanFormat.DeviceModel
            }
            return CameraStickerScannerFragmentArgs(__scanFormat)
        }

        /**
         * Mirrors fromBundle key for key, so both paths give equal args for the same stored value.
         */
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CameraStickerScannerFragmentArgs {
            val __scanFormat : ScanFormat
            if (savedStateHandle.contains("scanFormat")) {
                if (Parcelable::class.java.isAssignableFrom(ScanFormat::class.java) ||
                        Serializable::class.java.isAssignableFrom(ScanFormat::class.java)) {
                    __scanFormat = savedStateHandle.get<ScanFormat?>("scanFormat")
                            ?: throw IllegalArgumentException("Argument \"scanFormat\" is marked as non-null but was passed a null value")
                } else {
                    throw UnsupportedOperationException(ScanFormat::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __scanFormat = ScanFormat.DeviceModel
            }
            return CameraStickerScannerFragmentArgs(__scanFormat)
        }
    }
}
