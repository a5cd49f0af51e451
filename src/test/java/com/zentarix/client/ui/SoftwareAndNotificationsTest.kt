/*
 * Tests a camera's software update screen and its notification options. Each test opens a screen
 * through CameraScreens.open and reads the screen's private binding through bindingOf. Every
 * change made in the UI is confirmed by polling the server's raw JSON through api5Service, and in
 * the second check of each test, by reading the screen again. Both tests wait for views to become
 * visible or clickable before acting, because the screens fill in their state asynchronously.
 */
package com.zentarix.client.ui

import com.zentarix.client.AppCloudTest
import android.view.View
import app.ui.binding.NotificationSettingsBinding
import app.ui.binding.UpdateStatusBinding
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A camera's software update and its notification options, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SoftwareAndNotificationsTest : AppCloudTest() {
    /**
     * getDeclaredField only looks at the screen's own class, so a binding declared in a superclass
     * would throw NoSuchFieldException; the reified cast throws ClassCastException if the field
     * has a different type.
     */
    private inline fun <reified B> bindingOf(screen: Any) =
        screen.javaClass.getDeclaredField("binding").apply { isAccessible = true }.get(screen) as B

    /** The update the stand-in offers is shown, and installing it moves the server to it, as the screen then shows. */
    @Test
    fun availableUpdateIsShownAndInstalled() {
        // The update test opens the screen, installs the offered update and checks the new version
        // on both the server and the screen.
        val screen = CameraScreens.open(SoftwareUpdatesController::class.java, "srvhome01:1")
        val binding = bindingOf<UpdateStatusBinding>(screen)
        // The button only becomes visible once the screen has loaded an available update.
        val install = AppCloud.awaitTrue { binding.updateAvailableState.updateButton.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Install update", install.text.toString())
        // The install does not start until the dialog shown by this click is confirmed with its
        // positive button.
        install.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppCloud.awaitTrue {
            // Polls the raw server record until its software_version reads 2.5.0, so the install
            // is verified on the server and not only in the screen.
            JsonParser.parseString(CameraScreens.fetch { it.api5Service!!.getRawServer("srvhome01", mapOf("software_version" to 1)) })
                .asJsonObject.get("software_version").asString.takeIf { it == "2.5.0" }
        }
        // opened again, the screen shows the new version, up to date
        val again = bindingOf<UpdateStatusBinding>(CameraScreens.open(SoftwareUpdatesController::class.java, "srvhome01:1"))
        // A second, newly opened screen has to show the up-to-date state with the new version.
        AppCloud.awaitTrue { again.upToDateState.description.text.toString().takeIf { it == "Current version: 2.5.0" } }
    }

    /** The hub's notifications row opens the camera's options; motion alerts switched off are stored. */
    @Test
    fun motionAlertsSwitchedOff() {
        // The notifications row is awaited until it is clickable, and only then clicked.
        val hub = CameraScreens.open(CameraSettingsController::class.java, "srvhome01:1")
        AppCloud.awaitTrue { hub.findViewById<View>(ViewIds2.notifications_item).takeIf { it.isClickable } }.performClick()
        // Robolectric records the started intent but does not launch it, so the options screen is
        // built from that intent here.
        val screen = Robolectric.buildActivity(NotificationsOptionsController::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        val binding = bindingOf<NotificationSettingsBinding>(screen)
        // Waiting for a visible, checked toggle makes sure the settings have loaded with motion
        // alerts on before the tap.
        val motion = AppCloud.awaitTrue { binding.motionToggle.takeIf { it.visibility == View.VISIBLE && it.isChecked } }
        assertEquals("Motion", motion.title)
        motion.performClick()
        val types = AppCloud.awaitTrue {
            // Polls the server's notification settings until the motion event type reads false.
            JsonParser.parseString(CameraScreens.fetch { it.api5Service!!.getRawNotificationSettings("srvhome01:1", null) })
                .asJsonObject.getAsJsonObject("event_types").takeIf { !it.get("motion").asBoolean }
        }
        // Comparing the whole object also checks that the other three event types stayed true.
        assertEquals(JsonParser.parseString("""{"sound":true,"motion":false,"status":true,"doorbell_call":true}"""), types)
        // After the save, the toggle must still show motion alerts as off.
        assertFalse(binding.motionToggle.isChecked)
    }
}
