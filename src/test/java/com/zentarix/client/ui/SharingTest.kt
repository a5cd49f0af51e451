package com.zentarix.client.ui

import com.zentarix.client.AppCloudTest
import app.ui.binding.UsersScreenBinding
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.start.StartApp
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 25: sharing a camera by e-mail from its settings; the grantee list shows it, the stand-in holds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SharingTest : AppCloudTest() {
    @Test
    fun shareByEmailShowsGranteeAndReachesCloud() {
        val screen = CameraScreens.open(SharingController::class.java, "srvgarage02:1")
        val binding = SharingController::class.java.getDeclaredField("binding")
            .apply { isAccessible = true }.get(screen) as UsersScreenBinding
        shadowOf(screen).clickMenuItem(R.id.add_by_email)
        binding.addUserState.emailInput.text = "friend@example.com"
        binding.addUserState.addButton.performClick()

        AppCloud.awaitTrue { StartApp.visibleText(screen.window.decorView).takeIf { "friend@example.com" in it } }
        val grantees = CameraScreens.readBack { it.api4Service.getCameraGranteePermissions("srvgarage02", 1).execute() }
        assertEquals(listOf("friend@example.com"), grantees.map { it.granteeName })
        assertEquals(true, grantees[0].hasLiveStreamPermission())
    }
}
