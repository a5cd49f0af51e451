/*
 * Builds the NavDirections used to leave the vendor screens: to the sticker scanner, to the camera
 * model summary, or home. Callers go through the companion factory functions, because the outer
 * constructor and both action classes are private. Each action class pairs a fixed action id from
 * ViewIds2 with a Bundle that is rebuilt on every read of arguments. equals and hashCode compare
 * only the argument values, so two directions with the same arguments are equal. toHome carries no
 * arguments and uses ActionOnlyNavDirections.
 */
package com.zentarix.client.ui.wizard.vendors

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import java.io.Serializable

/**
 * The private constructor leaves the class usable only through its companion.
 */
class VendorsNavDirections private constructor() {
    companion object {
        /**
         * Without an argument, the scanner opens with ScanFormat.DeviceModel.
         */
        fun stickerScannerScreen(scanFormat: ScanFormat = ScanFormat.DeviceModel): NavDirections =
            ActionToStickerScanner(scanFormat)

        fun cameraModelSummaryScreen(
            wirelessConnectionType: WirelessCameraConnectionType? = null,
            wiredConnectionType: WiredCameraConnectionType? = null,
            deviceId: String? = null,
        ): NavDirections = ActionToCameraModelSummary(
            wirelessConnectionType,
            wiredConnectionType,
            deviceId,
        )

        fun toHome(): NavDirections = ActionOnlyNavDirections(ViewIds2.actionToHome)
    }

    private class ActionToStickerScanner(
        private val scanFormat: ScanFormat = ScanFormat.DeviceModel,
    ) : NavDirections {
        override val actionId = ViewIds2.actionToStickerScannerScreen

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Store the argument the way its type supports.
                if (Parcelable::class.java.isAssignableFrom(ScanFormat::class.java)) {
                    // The cast is needed because putParcelable takes a Parcelable; this line runs
                    // only when ScanFormat implements it.
                    result.putParcelable("scanFormat", scanFormat as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ScanFormat::class.java)) {
                    result.putSerializable("scanFormat", scanFormat)
                }
                return result
            }

        /**
         * Only scanFormat is compared, because actionId is the same for every instance of this
         * class.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is ActionToStickerScanner) return false

            return scanFormat == other.scanFormat
        }

        override fun hashCode(): Int = scanFormat.hashCode()

        override fun toString(): String = buildString {
            append("ActionToStickerScannerScreen(")
            append("scanFormat=$scanFormat")
            append(")")
        }
    }

    private class ActionToCameraModelSummary(
        private val wirelessConnectionType: WirelessCameraConnectionType? = null,
        private val wiredConnectionType: WiredCameraConnectionType? = null,
        private val deviceId: String? = null,
    ) : NavDirections {
        override val actionId = ViewIds2.actionToCameraModelSummaryScreen

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Store each connection type the way its type supports.
                if (Parcelable::class.java.isAssignableFrom(WirelessCameraConnectionType::class.java)) {
                    // A null connection type is still written under its key, with a null value.
                    result.putParcelable("wirelessCameraConnectionType", wirelessConnectionType)
                } else if (Serializable::class.java.isAssignableFrom(WirelessCameraConnectionType::class.java)) {
                    // The cast is needed because the declared type is not statically Serializable;
                    // a null value passes through it.
                    result.putSerializable("wirelessCameraConnectionType", wirelessConnectionType as Serializable?)
                }
                if (Parcelable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putParcelable("wiredCameraConnectionType", wiredConnectionType)
                } else if (Serializable::class.java.isAssignableFrom(WiredCameraConnectionType::class.java)) {
                    result.putSerializable("wiredCameraConnectionType", wiredConnectionType as Serializable?)
                }
                // deviceId goes in as a plain string and may be null.
                result.putString("deviceId", deviceId)
                return result
            }

        /**
         * All three fields are compared, the same ones hashCode combines, so equal directions hash
         * alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is ActionToCameraModelSummary) return false

            if (wirelessConnectionType != other.wirelessConnectionType) return false
            if (wiredConnectionType != other.wiredConnectionType) return false
            if (deviceId != other.deviceId) return false

            return true
        }

        override fun hashCode(): Int {
            // Null fields count as 0, and each step multiplies by 31. For example, with both types
            // null and deviceId "a", the result is 31*0+0 = 0, then 31*0+97 = 97.
            var result = wirelessConnectionType?.hashCode() ?: 0
            result = 31 * result + (wiredConnectionType?.hashCode() ?: 0)
            result = 31 * result + (deviceId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = buildString {
            append("ActionToCameraModelSummaryScreen(")
            append("wirelessCameraConnectionType=$wirelessConnectionType, ")
            append("wiredCameraConnectionType=$wiredConnectionType, ")
            append("deviceId=$deviceId")
            append(")")
        }
    }
}
