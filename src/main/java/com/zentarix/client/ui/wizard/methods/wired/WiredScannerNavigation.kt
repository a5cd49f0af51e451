/*
 * Builds NavDirections for three navigation actions from the companion: one plain action-only
 * destination and two actions that carry a ScanFormat argument, which defaults to SerialNumber.
 * The two argument-bearing directions are private classes, so callers only ever see them as
 * NavDirections. Each one puts its format into a fresh Bundle under the key "scanFormat", choosing
 * putParcelable or putSerializable by checking ScanFormat's class at runtime. Equality and hashing
 * depend only on the format, so two directions of the same class with the same format compare
 * equal.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import java.io.Serializable

internal class WiredScannerNavigation {
    companion object {
        fun toScannerHelperAction(scanFormat: ScanFormat = ScanFormat.SerialNumber): NavDirections =
            ScannerHelperAction(scanFormat)

        fun getDestinationAction(): NavDirections = ActionOnlyNavDirections(
            actionId = ViewIds2.scannerDestinationAction,
        )

        fun toStickerScannerAction(scanFormat: ScanFormat = ScanFormat.SerialNumber): NavDirections =
            StickerScannerAction(scanFormat)
    }

    private class ScannerHelperAction(
        private val scanFormat: ScanFormat = ScanFormat.SerialNumber,
    ) : NavDirections {
        override val actionId: Int = ViewIds2.actionToScannerHelperScreen

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is tested first, so a ScanFormat implementing both interfaces is
                // stored as Parcelable; if it implements neither, the returned bundle stays empty.
                when {
                    Parcelable::class.java.isAssignableFrom(ScanFormat::class.java) -> result.putParcelable(
                        "scanFormat",
                        scanFormat as Parcelable
                    )

                    Serializable::class.java.isAssignableFrom(ScanFormat::class.java) -> result.putSerializable(
                        "scanFormat",
                        scanFormat as Serializable
                    )
                }
                return result
            }

        /**
         * Only scanFormat is compared because actionId is the same fixed value for every instance
         * of this class.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScannerHelperAction) return false

            if (scanFormat != other.scanFormat) return false

            return true
        }

        override fun hashCode(): Int {
            return scanFormat.hashCode()
        }

        override fun toString() =
            "ActionToScannerHelperScreen(scanFormat=$scanFormat)"

    }

    /**
     * Has the same shape as ScannerHelperAction but uses ViewIds2.actionToStickerScannerScreen;
     * because of the type check in equals, it never equals a ScannerHelperAction even when both
     * hold the same format.
     */
    private class StickerScannerAction(
        private val scanFormat: ScanFormat = ScanFormat.SerialNumber,
    ) : NavDirections {
        override val actionId: Int = ViewIds2.actionToStickerScannerScreen

        override val arguments: Bundle
            get() {
                val result = Bundle()
                when {
                    Parcelable::class.java.isAssignableFrom(ScanFormat::class.java) -> result.putParcelable(
                        "scanFormat",
                        scanFormat as Parcelable
                    )

                    Serializable::class.java.isAssignableFrom(ScanFormat::class.java) -> result.putSerializable(
                        "scanFormat",
                        scanFormat as Serializable
                    )
                }
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StickerScannerAction) return false

            if (scanFormat != other.scanFormat) return false

            return true
        }

        override fun hashCode(): Int {
            return scanFormat.hashCode()
        }

        override fun toString() =
            "ActionToStickerScannerScreen(scanFormat=$scanFormat)"

    }
}
