package com.zentarix.client.ui.cameras

import com.zentarix.client.AppCloudTest
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 24: renaming a camera. The settings screen sends the new name (API v4 roster rename) and, on
 * success, puts it into the shared roster; the roster then shows it at once and keeps it after the
 * next load from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class RenameCameraTest : AppCloudTest() {
    private val session = CameraSession()
    private val cameras = session.cameras

    @After
    fun tearDown() = session.close()

    @Test
    fun renamedCameraShowsAtOnceAndAfterReload() {
        session.await { cameras.awaitServers() }
        assertEquals("Garage", cameras.getApi4Camera("srvgarage02:1")!!.name)

        session.sdk.api4Service.renameCamera("srvgarage02", 1, "Garage west").execute()
        cameras.forCamera("srvgarage02:1").setName("Garage west")
        assertEquals("Garage west", cameras.getApi4Camera("srvgarage02:1")!!.name)

        session.await { cameras.awaitServers() }
        assertEquals("Garage west", cameras.getApi4Camera("srvgarage02:1")!!.name)
        assertEquals("Garage west", session.camera("srvgarage02:1").get("name").asString)
    }
}
