/*
 * These tests check how RouteController handles incoming intents and which screens it opens. Each
 * test signs in first and then builds RouteController from an intent. Shadow nextStartedActivity
 * returns the activities it started, newest first, so the order of the asserts shows the launch
 * order: MainActivity first, with the target screen on top. The companion starts the server once
 * for the class, and Koin is stopped after each test.
 */
package com.zentarix.client.features.router

import android.content.Intent
import android.net.Uri
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.ui.CameraSettingsController
import settings.CameraSettingsScreen
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Deep links and notification intents reach RouteController, which opens the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class RouteControllerTest {
    /**
     * Stopping Koin's global context lets the next test's app start its own.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun publicVideoLinkOpensThePlayerOnThatCamera() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        // Both forms of the link RouteController reads are declared for it in the manifest.
        for (form in listOf("zentarix://play-public-video", "https://share.video.example/go//play-public-video/")) {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("$form?camera_id=srvhome01:2")).addCategory(Intent.CATEGORY_BROWSABLE)
            // The form is the assert message, so a failure names the link that didn't resolve to
            // RouteController.
            assertEquals(form, RouteController::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://share.video.example/go//play-public-video/?camera_id=srvhome01:2"))
        val route = Robolectric.buildActivity(RouteController::class.java, link).setup().get()
        // This is polled because the player is started only after a wait, not during setup.
        val player = AppCloud.awaitTrue { shadowOf(route).nextStartedActivity }
        assertEquals(PlayerController::class.java.name, player.component!!.className)
        // RouteController finishes itself once it has opened the target screen.
        assertTrue(route.isFinishing)
        // The player is titled with the name the public camera info gives.
        assertEquals("Backyard", Robolectric.buildActivity(PlayerController::class.java, player).setup().get().title)
    }

    @Test
    fun cameraSettingsRouteOpensMainThenTheCameraSettings() {
        AppCloud.signIn()
        val cameras = GlobalContext.get().get<CamerasProvider>()
        cameras.refreshServers()
        // The route needs the camera to be known, so this waits until the camera is both cached
        // and listed after the refresh.
        AppCloud.awaitTrue { cameras.getCachedCamera("srvhome01:1")?.takeIf { cameras.containsCamera("srvhome01:1") } }
        // As the video configuration worker's notification: the camera and the page to open on top.
        val intent = Intent("open_camera_settings_screen").setPackage(RuntimeEnvironment.getApplication().packageName)
            .putExtra("camera_id", "srvhome01:1").putExtra("camera_settings_screen", CameraSettingsScreen.VIDEO)
        val route = Robolectric.buildActivity(RouteController::class.java, intent).setup().get()
        // This is the newest start, the settings screen; the MainActivity started before it comes
        // next.
        val settings = shadowOf(route).nextStartedActivity
        assertEquals(CameraSettingsController::class.java.name, settings.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(route).nextStartedActivity.component!!.className)
        val controller = Robolectric.buildActivity(CameraSettingsController::class.java, settings).setup()
        // The controller stays open and opens the page named by camera_settings_screen on top of
        // itself: VIDEO gives VideoConfigurationActivity.
        assertFalse(controller.get().isFinishing)
        assertEquals(VideoConfigurationActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // Closed, so its camera's late updates don't reach the next test's App.
        controller.pause().stop().destroy()
    }

    @Test
    fun notificationIntentOpensMainThenThePlayer() {
        AppCloud.signIn()
        // The throwaway activity only gives the explicit intent a context for naming
        // RouteController as its component.
        val intent = Intent(Robolectric.setupActivity(android.app.Activity::class.java), RouteController::class.java)
            .putExtra("startedFromNotification", true).putExtra("cid", 1).putExtra("sid", "srvhome01")
        val route = Robolectric.buildActivity(RouteController::class.java, intent).setup().get()
        // Main first, the player on top of it (nextStartedActivity gives the latest first).
        val player = AppCloud.awaitTrue { shadowOf(route).nextStartedActivity }
        assertEquals(PlayerController::class.java.name, player.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(route).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * This class doesn't extend AppCloudTest, so it starts and stops the server itself, once
         * for the whole class.
         */
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun up() { server = AppCloud.start() }

        @JvmStatic @AfterClass
        fun down() = server.stop()
    }
}
