package com.zentarix.client.ui.player

import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import galletec.GalleTecListViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 19: the range the player's export panel confirms becomes an exported record in the cloud;
 * the exported records list (GalleTec) shows it next to the seeded one, and deleting it removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerArchiveExportTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun startCloud() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun stopCloud() = server.stop()
    }

    @After fun tearDown() { stopKoin(); PlayerTestScreen.releasePlayerSdk() }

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
