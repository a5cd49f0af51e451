/*
 * The wizard is driven through WizardScreens, whose click, type, screen and texts are called
 * directly inside with. It picks a model, enters a serial number, and follows the power-off step's
 * secondary button to the desktop help. The screen calls mark the fragment expected at each step.
 */
package com.zentarix.client.ui.wizard

import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.wizard.methods.desktop.DesktopConnectionFragment
import com.zentarix.client.ui.wizard.methods.wired.TurnOffPowerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A serial number the cloud doesn't allow leads to the desktop help, which shows its three
 * steps and leads back to the cameras.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class DesktopHelpTest : AppCloudTest() {
    @Test
    fun serialNotFoundOpensDesktopHelp(): Unit = with(WizardScreens()) {
        click("ZX-200 outdoor")
        click(main.getString(R.string.Next_Button))
        type("NOPE-1234")
        click(main.getString(R.string.Next_Button))
        // Before the help, the refused serial leads to the power-off step.
        screen<TurnOffPowerFragment>()
        click(main.getString(R.string.turn_off_power_secondary_button))

        screen<DesktopConnectionFragment>()
        // Each of the three steps' titles must be among the visible texts.
        listOf(R.string.desktop_connection_website_title, R.string.desktop_connection_setup_title, R.string.desktop_connection_connect_title)
            .forEach { id -> assertTrue(main.getString(id) in texts()) }
        click(main.getString(R.string.desktop_connection_switch_to_cameras))
        // The cameras are MainActivity, started from the wizard's activity.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
