/*
 * Closed set of QR method outcomes: idle, success with access points, or one of three failures;
 * since it is sealed, a when over it can cover every case.
 */
package com.zentarix.client.ui.wizard.methods.qr

import com.zentarix.client.ui.wizard.methods.wireless.AccessPointUiState

sealed class QrMethodState {

    sealed class Failure : QrMethodState() {

        data class PermissionsNotGranted(val permissions: List<String>) : Failure()

        /**
         * Carries both flags so each disabled setting can be reported separately.
         */
        data class SettingsNotEnabled(
            val isWifiEnabled: Boolean,
            val isLocationEnabled: Boolean,
        ) : Failure()

        object Cancelled : Failure()
    }

    object Idle : QrMethodState()

    data class Success(
        val accessPoints: List<AccessPointUiState>,
        val is5ghzWifiSupported: Boolean,
    ) : QrMethodState()
}
