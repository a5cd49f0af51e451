package com.zentarix.client.ui.player

import cloudstub.CloudServer
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job 21: on a PTZ camera the player's PTZ pad sends the move to the cloud, which holds it for the camera. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerPtzTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    @After fun tearDown() { stopKoin(); PlayerTestScreen.releasePlayerSdk() }

    @Test
    fun arrowUpMovesTheCamera() {
        val sdk = AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.open(app, "srvhome01:2")
        AppCloud.awaitTrue { player.isStreamingLive.takeIf { it } }

        player.findViewById<android.view.View>(ViewIds.ptzHint).performClick()
        player.findViewById<android.view.View>(R.id.ptz_arrow_up).performClick()
        val move = AppCloud.awaitTrue {
            JsonParser.parseString(sdk.api5Service!!.getRawCamera("srvhome01:2").execute())
                .asJsonObject.get("last_ptz")
        }
        assertTrue("$move", move.toString().contains("up", ignoreCase = true))
    }
}
