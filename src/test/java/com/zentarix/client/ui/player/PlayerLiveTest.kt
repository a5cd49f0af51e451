package com.zentarix.client.ui.player

import android.app.Application
import android.os.Looper
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Job 16: the cameras list opens the player for a camera; it asks the cloud for the live stream and plays it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerLiveTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    @After fun tearDown() { stopKoin(); PlayerTestScreen.releasePlayerSdk() }

    @Test
    fun cameraOpensInLiveAndPlays() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.open(app, "srvhome01:1")
        // live and playing (STATE_PLAYER_PLAY / SHOWS_VIDEO) once the stream URL the cloud gave plays on libVLC
        AppCloud.awaitTrue { player.isStreamingLive.takeIf { it } }
    }
}
