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
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 49: deep links and notification intents reach RouteController, which opens the screen. */
@RunWith(RobolectricTestRunner::class)
class RouteControllerTest {
    @Test
    fun publicVideoLinkOpensThePlayerOnThatCamera() {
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
        val main = AppCloud.awaitTrue { shadowOf(route).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(PlayerController::class.java.name, shadowOf(route).nextStartedActivity.component!!.className)
    }

    companion object {
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun up() { server = AppCloud.start() }

        @JvmStatic @AfterClass
        fun down() = server.stop()
    }
}
