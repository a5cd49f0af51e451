/*
 * Holds the arguments of the camera-reconnecting destination, namely SSID, password and an
 * optional protection type, and rebuilds them either from a navigation Bundle or from a
 * SavedStateHandle. Both readers apply the same rules: ssid and password must be present and
 * non-null, while protectionType falls back to null when its key is absent. Equality and hashing
 * cover all three fields.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType
import java.io.Serializable

class CameraReconnectingFragmentArgs(
    val ssid: String,
    val password: String,
    val protectionType: ProtectionType?
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class.java != other::class.java)
            return false

        other as CameraReconnectingFragmentArgs

        if (this.ssid != other.ssid) return false
        if (this.password != other.password) return false
        if (this.protectionType != other.protectionType) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field in declaration order with multiplier 31; a null protection type adds 0.
        var result = this.ssid.hashCode()
        result = 31 * result + this.password.hashCode()
        result = 31 * result + (this.protectionType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CameraReconnectingFragmentArgs(" +
            "ssid=${this.ssid}, " +
            "password=${this.password}, " +
            "protectionType=${this.protectionType})"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraReconnectingFragmentArgs {
            // Sets the bundle's loader to this class's loader so a parcelled protection type can
            // be recreated from the app's classes.
            bundle.classLoader = CameraReconnectingFragmentArgs::class.java.classLoader
            val __ssid: String?
            if (bundle.containsKey("ssid")) {
                __ssid = bundle.getString("ssid")
                // A present key holding null is rejected separately from a missing key, because
                // the field is a non-null String.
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
            val __protectionType: ProtectionType?
            if (bundle.containsKey("protectionType")) {
                // Tests the declared type, not the stored value; Kotlin enum classes are
                // Serializable and so pass this test.
                if (Parcelable::class.java.isAssignableFrom(ProtectionType::class.java) ||
                    Serializable::class.java.isAssignableFrom(ProtectionType::class.java)
                ) {
                    // The cast checks the stored object, so a value of another type under this key
                    // fails with ClassCastException.
                    __protectionType = bundle.get("protectionType") as ProtectionType?
                } else {
                    throw UnsupportedOperationException(ProtectionType::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // An absent key means no protection type; unlike ssid and password this is not an
                // error.
                __protectionType = null
            }
            // Both locals are known non-null by this point, so they smart-cast to String for the
            // constructor.
            return CameraReconnectingFragmentArgs(__ssid, __password, __protectionType)
        }

        /**
         * Applies the same presence and null rules as fromBundle, but reads typed values through
         * the handle's get and sets no class loader.
         */
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CameraReconnectingFragmentArgs {
            val __ssid : String?
            if (savedStateHandle.contains("ssid")) {
                __ssid = savedStateHandle.get<String?>("ssid")
                if (__ssid == null) {
                    throw IllegalArgumentException("Argument \"ssid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"ssid\" is missing and does not have an android:defaultValue")
            }
            val __password : String?
            if (savedStateHandle.contains("password")) {
                __password = savedStateHandle.get<String?>("password")
                if (__password == null) {
                    throw IllegalArgumentException("Argument \"password\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
            }
            val __protectionType : ProtectionType?
            if (savedStateHandle.contains("protectionType")) {
                if (Parcelable::class.java.isAssignableFrom(ProtectionType::class.java) ||
                    Serializable::class.java.isAssignableFrom(ProtectionType::class.java)) {
                    __protectionType = savedStateHandle.get<ProtectionType?>("protectionType")
                } else {
                    throw UnsupportedOperationException(ProtectionType::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // Same fallback as the Bundle reader: an absent key yields null instead of an
                // error.
                __protectionType = null
            }
            return CameraReconnectingFragmentArgs(__ssid, __password, __protectionType)
        }
    }
}
