package com.zentarix.client.ui.wizard

import android.content.Intent
import android.view.View
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.ui.wizard.methods.wifi.CameraWifiReconnectionActivity
import com.zentarix.client.ui.wizard.methods.wifi.ChooseNetworkFragment
import com.zentarix.client.ui.wizard.methods.wifi.ChooseNetworkUiState
import com.zentarix.client.ui.wizard.methods.wifi.ChooseNetworkViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Moving a camera onto another Wi-Fi network from its settings: the camera's own scan lists
 * the networks, an open one is picked, the camera is told to join it and is followed until it
 * reports it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class WifiReconnectionTest : AppCloudTest() {
    @Test
    fun cameraMovesToPickedNetwork() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraSettingsController::class.java).putExtra("caller", "CameraActionDialogs")
        val hub = CameraScreens.open(CameraSettingsController::class.java, "srvgarage02:1", intent, loadFirst = false)
        hub.findViewById<View>(ViewIds2.wifi_item).performClick()
        with(ComposeScreens(Robolectric.buildActivity(CameraWifiReconnectionActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get())) {
            // a camera on Wi-Fi: the phone's Wi-Fi check first, then the networks the camera sees
            click(activity.getString(R.string.Next_Button))
            val choose = screen<ChooseNetworkFragment>().model<ChooseNetworkViewModel>()
            val points = AppCloud.awaitTrue { (choose.networks.value as? ChooseNetworkUiState.Success)?.accessPoints }
            // strongest first, with bars that follow the camera's signal (seed: -35, -55, -75 dBm)
            assertEquals(listOf("HomeNet", "HomeNet-5G", "Guest"), points.map { it.ssid })
            assertEquals(listOf(3, 2, 1), points.map { it.signalLevel })
            assertEquals(false, points.single { it.ssid == "Guest" }.isSecure)

            // An open network needs no password: the choice goes straight to the reconnection,
            // which ends once the camera reports the network.
            click("Guest")
            AppCloud.awaitTrue(60_000) { activity.isFinishing.takeIf { it } }
            assertEquals(1, shadowOf(activity).resultCode)
            assertEquals("Guest", shadowOf(activity).resultIntent.getStringExtra("wifi_ssid"))
        }
    }
}
