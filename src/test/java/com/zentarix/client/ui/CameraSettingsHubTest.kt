package com.zentarix.client.ui

import com.zentarix.client.AppCloud
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.cameras.CameraSession
import com.zentarix.client.widget.SettingsToggleItem
import cloudstub.CloudServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 23: CameraSettingsController.open(...) from the main screen opens the settings hub of a
 * seed camera with its sections; its online toggle, flipped on for a camera the cloud holds
 * off, turns the camera on in the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CameraSettingsHubTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    private val session = CameraSession()
    private val garage = "srvhome01:1"

    @After
    fun tearDown() = session.close()

    private fun offUntil() = session.camera(garage).get("turned_off_until")?.takeUnless { it.isJsonNull }?.asLong ?: 0L

    @Test
    fun hubShowsSectionsAndTheOnlineToggleTurnsTheCameraOn() {
        session.sdk.api5Service!!.turnOffCamera(garage, System.currentTimeMillis() / 1000 + 3600).execute()
        assertTrue(offUntil() > 0)
        session.await { session.cameras.awaitServers() }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        CameraSettingsController.open(main, garage, MainActivity::class.java, GlobalContext.get().get(), session.cameras)
        val intent = AppCloud.awaitTrue { shadowOf(main).nextStartedActivity }
        val hub = Robolectric.buildActivity(CameraSettingsController::class.java, intent).setup().get()
        AppCloud.awaitTrue { hub.findViewById<SettingsToggleItem>(ViewIds2.online_mode_toggle).takeIf { it.isShown } }
        val text = StartApp.visibleText(hub.window.decorView)
        println("HUB: $text")
        assertTrue(text.toString(), "Front door" in text)

        val online = hub.findViewById<SettingsToggleItem>(ViewIds2.online_mode_toggle)
        assertFalse(online.isChecked)
        online.performClick()
        AppCloud.awaitTrue { (offUntil() == 0L).takeIf { it } }
    }
}
