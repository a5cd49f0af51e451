package com.zentarix.client.ui.wizard.utils

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.NavController
import com.zentarix.client.R

/**
 * Leaves the QR (wireless) path and returns to the screen where the connection mode was chosen.
 * When the path is the only content of the back stack, the hosting activity is finished.
 */
fun popWizard(fragment: Fragment, navController: NavController) {
    if (!navController.popBackStack(R.id.wizard_add_camera, true)) {
        fragment.requireActivity().finish()
    }
}

/**
 * Ends the camera Wi-Fi reconnection flow: the result goes, under "wifi_reconnection", to
 * CameraWifiReconnectionActivity, which hands it to its caller and finishes, or, inside the
 * add-camera wizard, to the wired "camera connected" screen the flow returns to.
 */
fun finishWifiReconnection(fragment: Fragment, navController: NavController, wifiSsid: String) {
    fragment.setFragmentResult(
        WIFI_RECONNECTION_RESULT,
        bundleOf("success" to true, "wifi_ssid" to wifiSsid),
    )
    leaveWifiReconnection(navController)
}

private fun leaveWifiReconnection(navController: NavController) {
    if (!navController.popBackStack(R.id.wiredCameraConnectedFragment, false)) {
        navController.popBackStack(R.id.nav_wifi_reconnection, true)
    }
}

object WizardNavigation {
    /**
     * After a failed reconnection: ends the flow, telling whether the camera lost its connection
     * and which network it falls back to.
     */
    fun navigateToNextStep(
        fragment: Fragment,
        navController: NavController,
        isConnectionLostToCamera: Boolean,
        cameraFallbackSsid: String?,
    ) {
        fragment.setFragmentResult(
            WIFI_RECONNECTION_RESULT,
            bundleOf(
                "success" to false,
                "connection_lost" to isConnectionLostToCamera,
                "fallback_wifi_ssid" to cameraFallbackSsid,
            ),
        )
        leaveWifiReconnection(navController)
    }
}

private const val WIFI_RECONNECTION_RESULT = "wifi_reconnection"
