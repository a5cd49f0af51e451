/*
 * Carries the two navigation arguments of the Wi-Fi reconnection flow and converts them to and
 * from a Bundle or a SavedStateHandle. `cameraId` is required and non-null, while `cameraModelId`
 * is optional. Both readers reject a missing `cameraId` key and a null `cameraId` value with
 * separate `IllegalArgumentException` messages.
 */
package com.zentarix.client

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WifiReconnectionFlowArgs(
    val cameraId: String,
    val cameraModelId: String?,
) : NavArgs {
    /**
     * Writes both keys every time, so a null `cameraModelId` is stored as a present key with a
     * null value. Passing the result to `fromBundle` rebuilds an equal instance.
     */
    fun toBundle(): Bundle =
        Bundle().also { bundle ->
            bundle.putString("cameraId", cameraId)
            bundle.putString("cameraModelId", cameraModelId)
        }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun fromBundle(bundle: Bundle): WifiReconnectionFlowArgs {
            // Sets the class loader before any read so the Bundle can unparcel its contents with
            // this app's classes.
            bundle.setClassLoader(WifiReconnectionFlowArgs::class.java.classLoader)
            if (!bundle.containsKey("cameraId")) {
                throw IllegalArgumentException("Required argument \"cameraId\" is missing and does not have an android:defaultValue")
            }
            val cameraId = bundle.getString("cameraId")
                ?: throw IllegalArgumentException("Argument \"cameraId\" is marked as non-null but was passed a null value.")
            // When the `cameraModelId` key is absent, the value becomes null, the same as a stored
            // null.
            return WifiReconnectionFlowArgs(
                cameraId = cameraId,
                cameraModelId = if (bundle.containsKey("cameraModelId")) bundle.getString("cameraModelId") else null,
            )
        }

        /**
         * Follows the same rules as `fromBundle` but reads from a SavedStateHandle, so no class
         * loader setup is needed.
         */
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WifiReconnectionFlowArgs {
            if (!savedStateHandle.contains("cameraId")) {
                throw IllegalArgumentException("Required argument \"cameraId\" is missing and does not have an android:defaultValue")
            }
            val cameraId = savedStateHandle.get<String>("cameraId")
                ?: throw IllegalArgumentException("Argument \"cameraId\" is marked as non-null but was passed a null value")
            return WifiReconnectionFlowArgs(
                cameraId = cameraId,
                cameraModelId = if (savedStateHandle.contains("cameraModelId")) savedStateHandle.get<String>("cameraModelId") else null,
            )
        }
    }
}
