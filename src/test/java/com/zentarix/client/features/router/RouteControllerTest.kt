package com.zentarix.client.features.router

import android.content.Intent
import android.net.Uri
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.player.PlayerController
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 49: deep links and notification intents reach RouteController, which opens the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class RouteControllerTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun publicVideoLinkOpensThePlayerOnThatCamera() {
        AppCloud.signIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zentarix://play-public-video?camera_id=srvhome01:2"))
        val route = Robolectric.buildActivity(RouteController::class.java, link).setup().get()
        val player = AppCloud.awaitTrue { shadowOf(route).nextStartedActivity }
        assertEquals(PlayerController::class.java.name, player.component!!.className)
        assertTrue(route.isFinishing)
    }

    @Test
    fun notificationIntentOpensMainThenThePlayer() {
        AppCloud.signIn()
        val intent = Intent(Robolectric.setupActivity(android.app.Activity::class.java), RouteController::class.java)
            .putExtra("startedFromNotification", true).putExtra("cid", 1).putExtra("sid", "srvhome01")
        val route = Robolectric.buildActivity(RouteController::class.java, intent).setup().get()
        // Main first, the player on top of it (nextStartedActivity gives the latest first).
        val player = AppCloud.awaitTrue { shadowOf(route).nextStartedActivity }
        assertEquals(PlayerController::class.java.name, player.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(route).nextStartedActivity.component!!.className)
    }

    companion object {
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun up() { server = AppCloud.start() }

        @JvmStatic @AfterClass
        fun down() = server.stop()
    }
}
