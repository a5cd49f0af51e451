/*
 * Represents wired device detection as initial, success with a form factor, or one of two
 * failures.
 */
package com.zentarix.client.ui.wizard.methods.wired

import com.zentarix.sdk.network.data.v4.CameraFormFactor

sealed class DeviceDetectionState {
    object Initial : DeviceDetectionState()

    sealed class Failure : DeviceDetectionState() {
        object Cancelled : Failure()

        /**
         * Keeps the unmatched device ID.
         */
        data class SerialNotFound(val deviceId: String) : Failure()
    }

    data class Success(val formFactor: CameraFormFactor) : DeviceDetectionState()
}
