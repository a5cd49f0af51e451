/*
 * Opens the sharing screen for camera 1 of srvgarage02 and drives it through its bound states: the
 * empty state, add user, the users list and edit user. It reads the screen's private binding by
 * reflection to do this. Each step is checked twice, once on screen and once through grantees(),
 * which queries the server directly. The order is fixed: the empty state's button has to open the
 * add form before the e-mail field is used, and removal goes through a confirmation dialog.
 */
package com.zentarix.client.ui

import android.content.DialogInterface
import com.zentarix.client.AppCloudTest
import app.ui.binding.UsersScreenBinding
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartApp
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.widget.SettingsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sharing a camera by e-mail from its settings: a malformed e-mail keeps Add disabled; the
 * added grantee is listed and the stand-in holds it; stopping the share takes it back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SharingTest : AppCloudTest() {
    /**
     * Sends a fresh request on every call, so each assertion sees the grantee list held on the
     * server rather than the list in the screen.
     */
    private fun grantees() = CameraScreens.fetch { it.api4Service.getCameraGranteePermissions("srvgarage02", 1) }

    @Test
    fun shareByEmailShowsGranteeAndReachesCloud() {
        val screen = CameraScreens.open(SharingController::class.java, "srvgarage02:1")
        // The field is looked up by name at run time, so renaming it breaks this test with an
        // exception, not a compile error.
        val binding = SharingController::class.java.getDeclaredField("binding")
            .apply { isAccessible = true }.get(screen) as UsersScreenBinding
        // nobody yet: the empty list offers to share
        AppCloud.awaitTrue { binding.emptyState.button.takeIf { it.isShown } }.performClick()
        // An address with no domain part must leave Add disabled as soon as the text is set.
        binding.addUserState.emailInput.text = "friend@"
        assertFalse(binding.addUserState.addButton.isEnabled)
        binding.addUserState.emailInput.text = "friend@example.com"
        binding.addUserState.addButton.performClick()

        // Waits until the address shows on screen before checking the server, so the add has
        // completed.
        AppCloud.awaitTrue { StartApp.visibleText(screen.window.decorView).takeIf { "friend@example.com" in it } }
        assertEquals(listOf("friend@example.com"), grantees().map { it.granteeName })
        // A newly added grantee must have live-stream permission.
        assertEquals(true, grantees()[0].hasLiveStreamPermission())

        (binding.usersListState.listLayout.getChildAt(1) as SettingsItem).performClick()
        binding.editUserState.removeUserButton.performClick()
        // Removal only happens after the dialog's positive button is pressed.
        CameraScreens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls the server until the grantee list is empty.
        AppCloud.awaitTrue { grantees().takeIf { it.isEmpty() } }
    }
}
