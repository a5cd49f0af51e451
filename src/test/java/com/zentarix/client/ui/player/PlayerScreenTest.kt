package com.zentarix.client.ui.player

import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 16: the cameras list opens the player (PlayerController, through PlayerLaunchBuilder) for a camera;
 * the player asks the cloud stand-in for the live stream URL and plays it on libVLC (live, STATE_PLAYER_PLAY/SHOWS_VIDEO).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerScreenTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    @After fun tearDown() { stopKoin() }

    @Test
    fun cameraOpensInLiveAndPlays() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.open(app, "srvhome01:1")
        // live and playing (STATE_PLAYER_PLAY / SHOWS_VIDEO) once the stream URL the cloud gave plays on libVLC
        AppCloud.awaitTrue { player.isStreamingLive.takeIf { it } }
    }
}
