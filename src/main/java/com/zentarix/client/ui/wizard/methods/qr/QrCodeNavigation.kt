/*
 * Builds the directions that open the QR code screen, carrying the Wi-Fi SSID and password as
 * string arguments.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

class QrCodeNavigation private constructor() {
    companion object {
        fun actionToShowQrCodeScreen(ssid: String, password: String): NavDirections =
            ActionToShowQrCodeScreen(ssid, password)
    }

    /**
     * Private data class, so callers only see NavDirections while equality still compares ssid and
     * password.
     */
    private data class ActionToShowQrCodeScreen(
        private val ssid: String,
        private val password: String
    ) : NavDirections {
        override val actionId: Int = ViewIds2.actionToShowQrCodeScreen

        /**
         * Each read builds a new Bundle, and the destination must read the same "ssid" and
         * "password" keys.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("ssid", ssid)
                putString("password", password)
            }
    }
}
