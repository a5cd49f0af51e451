package com.zentarix.client.ui.player

import android.app.Application
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import cloudstub.CloudServer
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import galletec.GalleTecListViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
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

/**
 * The player screen (PlayerController) opened as the cameras list opens it, against one cloud stand-in.
 * Job 16: the cameras list opens the player for a camera; it asks the cloud for the live stream and plays it.
 * Job 18: the player's snapshot button saves the frame libVLC shows into the pictures collection (MediaStore).
 * Job 21: on a PTZ camera the player's PTZ pad sends the move to the cloud, which holds it for the camera.
 * Job 19: the range the player's export panel confirms becomes an exported record in the cloud; the exported records list (GalleTec) shows it next to the seeded one, and deleting it removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerScreenTest {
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

    @Test
    fun snapshotOfLiveVideoIsSavedToPictures() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.open(app, "srvhome01:1")
        AppCloud.awaitTrue { player.isStreamingLive.takeIf { it } }

        player.findViewById<TextView>(ViewIds2.eventsButton2).performClick()
        val resolver = shadowOf(app.contentResolver)
        val saved = AppCloud.awaitTrue {
            resolver.insertStatements.firstOrNull { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        }
        val values = saved.contentValues
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("Pictures/"))
        // the popup reports the save once the pending entry is published
        AppCloud.awaitTrue { resolver.updateStatements.firstOrNull() }
        AppCloud.awaitTrue {
            app.getString(R.string.snapshotSavedSuccessfully).takeIf { s ->
                StartApp.visibleText(player.window.decorView).any { it.contains(s) }
            }
        }
    }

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

    @Test
    fun exportedRangeIsListedAndDeleted() {
        AppCloud.signIn()
        val player = PlayerTestScreen.open(RuntimeEnvironment.getApplication(), "srvhome01:1")
        // inside the seeded archive record of two days ago (-2d3h .. -2d1h)
        val from = (System.currentTimeMillis() - 50 * 3600_000L) / 1000 * 1000
        val till = from + 30 * 60_000L
        player.onExportRequested(from, till)
        val started = player.getString(R.string.exportFragment_message_exportStarted)
        AppCloud.awaitTrue { StartApp.visibleText(player.window.decorView).firstOrNull { it.contains(started) } }

        val list = GalleTecListViewModel()
        list.onResume()
        val exported = AppCloud.awaitTrue {
            list.records.value.value?.firstOrNull { it.startTimeMillis == from }
        }
        assertEquals("srvhome01:1", exported.cameraId)
        assertEquals(till, exported.endTimeMillis)
        assertEquals(true, list.records.value.value!!.any { it.id == "exp900" })

        runBlocking { list.deleteRecord(exported.id) }
        AppCloud.awaitTrue { list.records.value.value?.takeIf { rs -> rs.none { it.id == exported.id } } }
    }
}
