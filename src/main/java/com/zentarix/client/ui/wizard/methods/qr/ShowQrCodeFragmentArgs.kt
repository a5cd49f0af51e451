/*
 * Carries the two required strings, ssid and password, for the QR code screen and rebuilds them
 * from either a Bundle or a SavedStateHandle. Both factories check ssid first, then password, and
 * throw IllegalArgumentException when a key is absent or maps to null, so a built instance never
 * holds a null field.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ShowQrCodeFragmentArgs(
    val ssid: String,
    val password: String,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShowQrCodeFragmentArgs {
            // Sets the bundle's class loader to this class's own loader before any value is read
            // from it.
            bundle.classLoader = ShowQrCodeFragmentArgs::class.java.classLoader
            val __ssid: String?
            if (bundle.containsKey("ssid")) {
                __ssid = bundle.getString("ssid")
                // A key that is present but maps to null fails here, apart from the missing-key
                // case below; because ssid is checked first, the ssid error is the one thrown when
                // both arguments are bad.
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"ssid\" is missing and does not have an android:defaultValue")
            }
            val __password: String?
            if (bundle.containsKey("password")) {
                __password = bundle.getString("password")
                if (__password == null) {
                    throw IllegalArgumentException("Argument \"password\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
            }
            // Every null path above throws, so both locals are known non-null here and can go
            // straight into the non-null constructor.
            return ShowQrCodeFragmentArgs(__ssid, __password)
        }

        /**
         * Runs the same checks as fromBundle against a SavedStateHandle, with no class loader
         * step.
         */
        fun fromSavedState(savedStateHandle: SavedStateHandle): ShowQrCodeFragmentArgs {
            val __ssid: String?
            if (savedStateHandle.contains("ssid")) {
                __ssid = savedStateHandle.get<String>("ssid")
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"ssid\" is missing and does not have an android:defaultValue")
            }
            val __password: String?
            if (savedStateHandle.contains("password")) {
                __password = savedStateHandle.get<String>("password")
                if (__password == null) {
                    throw IllegalArgumentException("Argument \"password\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
            }
            return ShowQrCodeFragmentArgs(__ssid, __password)
        }
    }
}
