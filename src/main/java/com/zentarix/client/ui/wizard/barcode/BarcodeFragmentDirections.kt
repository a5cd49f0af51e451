/*
 * Builds the navigation requests that leave the barcode screen, each pairing an action id with an
 * argument Bundle. Callers use only the companion factories. The two private data classes pack
 * typed arguments into the Bundle only when the navigation component reads arguments. Routes
 * without arguments use ActionOnlyNavDirections, whose Bundle is empty. Argument keys written here
 * must match those read on the receiving side, such as "scanFormat" in
 * CameraStickerScannerFragmentArgs.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import java.io.Serializable

class BarcodeFragmentDirections {
    /**
     * Carries the scan format to the sticker detection graph; as a data class, two instances with
     * the same format compare equal.
     */
    private data class ActionToScannerHelperScreen(
        val scanFormat: ScanFormat
    ) : NavDirections {
        override val actionId: Int = R.id.action_barcodeFragment_to_camera_sticker_detection_graph

        /**
         * The warning is silenced because each cast runs only inside the branch whose
         * isAssignableFrom check has shown that the type implements that interface.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments.
                val result = Bundle()
                // Parcelable is tried first, and an enum reaches the Serializable branch because
                // every Java enum is Serializable. A type with neither interface makes reading
                // arguments throw UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(ScanFormat::class.java)) {
                    result.putParcelable("scanFormat", this.scanFormat as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ScanFormat::class.java)) {
                    result.putSerializable("scanFormat", this.scanFormat as Serializable)
                } else {
                    throw UnsupportedOperationException(ScanFormat::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    /**
     * All three values are optional, so the summary screen may receive any mix of wireless type,
     * wired type and device id, including none of them.
     */
    private data class ActionToCameraModelSummaryScreen(
        private val wirelessCameraConnectionType: WirelessCameraConnectionType? = null,
        private val wiredCameraConnectionType: WiredCameraConnectionType? = null,
        private val deviceId: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_barcodeFragment_to_cameraModelSummaryFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A null type is still stored under its key as a null value. Unlike the scan
                // format case, a type with neither interface is left out of the Bundle and nothing
                // is thrown.
                if (Parcelable::class.java.isAssignableFrom(WirelessCameraConnectionType::class.java)) {
                    result.putParcelable("wirelessCameraConnectionType",
                            this.wirelessCameraConnectionType as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(WirelessCameraConnectionType::class.java)) {
                    result.putSerializable("wirelessCameraConnectionType",
                            this.wirelessCameraConnectionType as Serializable?)
                }
                if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putParcelable("wiredCameraConnectionType",
                            this.wiredCameraConnectionType as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putSerializable("wiredCameraConnectionType",
                            this.wiredCameraConnectionType as Serializable?)
                }
                // deviceId is always written, so the receiver finds the key present even when its
                // value is null.
                result.putString("deviceId", this.deviceId)
                return result
            }
    }

    /**
     * The concrete directions classes are private, so callers see only NavDirections.
     */
    companion object {
        fun actionToScannerHelperScreen(scanFormat: ScanFormat): NavDirections =
            ActionToScannerHelperScreen(scanFormat)

        fun actionToCameraModelSummaryScreen(
            wirelessCameraConnectionType: WirelessCameraConnectionType?,
            wiredCameraConnectionType: WiredCameraConnectionType?,
            deviceId: String?
        ) : NavDirections = ActionToCameraModelSummaryScreen(
                wirelessCameraConnectionType = wirelessCameraConnectionType,
                wiredCameraConnectionType = wiredCameraConnectionType,
                deviceId = deviceId
            )

        /**
         * These routes pass no arguments, so the action id alone defines them.
         */
        fun actionToCameraConnectionChoice(): NavDirections =
            ActionOnlyNavDirections(R.id.action_barcodeFragment_to_camera_connection_choice)

        fun actionToCameraScanHelp(): NavDirections =
            ActionOnlyNavDirections(R.id.action_camera_scan_to_barcodeHelpFragment)

        fun actionToScanCompleted(): NavDirections =
            ActionOnlyNavDirections(R.id.action_scan_completed_to_camera_summary)

        fun actionToManualSerialInput(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_manual_serial_input)

        fun actionToSelectManually(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_select_manually)

        fun actionToScanAgain(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_scan_again)
    }
}
