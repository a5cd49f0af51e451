package com.zentarix.client.ui.wizard

import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.wizard.methods.wired.TurnOffPowerFragment
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectedFragment
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectedFragmentArgs
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The wired path: the serial number asks the cloud for an attachment token under the
 * model's name, the token is followed until the new camera is on the account, and the camera is
 * renamed on the connected screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class WiredPathTest : AppCloudTest() {
    @Test
    fun serialNumberAttachesAndRenamesCamera(): Unit = with(WizardScreens()) {
        click("ZX-200 outdoor")
        click(main.getString(R.string.Next_Button))
        type("ZX200SN0001")
        click(main.getString(R.string.Next_Button))
        screen<TurnOffPowerFragment>()
        assertEquals("ZX200SN0001", ViewModelProvider(nav.getBackStackEntry(R.id.wired_camera_flow))[WiredCameraConnectionViewModel::class.java].deviceId)

        // power and cable steps, then the wait until the cloud has the camera
        repeat(3) { click(main.getString(R.string.wiredCameraConnectionButtonLabel)) }
        val connected = WiredCameraConnectedFragmentArgs.fromBundle(screen<WiredCameraConnectedFragment>().requireArguments())
        assertEquals("Zentarix ZX-200 outdoor", connected.cameraName)

        type("Porch")
        click(main.getString(R.string.wired_camera_connected_back_to_cameras))
        assertEquals("Porch", AppCloud.awaitTrue { cloud.camera(connected.cameraId).get("name").asString.takeIf { it == "Porch" } })
    }
}
