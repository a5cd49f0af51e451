package com.zentarix.client.ui.player

import android.provider.MediaStore
import android.widget.TextView
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 18: the player's snapshot button saves the frame libVLC shows into the pictures collection (MediaStore). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerSnapshotTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    @After fun tearDown() { stopKoin(); PlayerTestScreen.releasePlayerSdk() }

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
}
