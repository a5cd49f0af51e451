package com.zentarix.client.ui.archiverecording

import cloudstub.CloudServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleState
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.koin.core.context.GlobalContext
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import archive.ArchiveRecordingMode
import schedule.Weekday

/**
 * Job 31: the archive recording mode screen and the recording schedule screen, through their view
 * models: a chosen mode and a copied day reach the camera on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class RecordingSettingsTest {
    companion object {
        private lateinit var server: CloudServer
        @BeforeClass @JvmStatic fun up() { server = AppCloud.start() }
        @AfterClass @JvmStatic fun down() = server.stop()
    }

    @After
    fun tearDown() = stopKoin()

    private fun camera(sdk: ZentarixNetworkSdk, id: String): JsonObject =
        JsonParser.parseString(sdk.api5Service!!.getRawCamera(id).execute()).asJsonObject

    /** The app settles first (it replaces its network SDK once the cloud list arrives), as a user's typing would let it. */
    private fun settle() = (System.currentTimeMillis() + 1500).let { t -> AppCloud.awaitTrue { Unit.takeIf { System.currentTimeMillis() > t } } }

    @Test
    fun chosenArchiveModeIsAppliedToTheCamera() {
        settle()
        val sdk = AppCloud.signIn()
        val cameras = GlobalContext.get().get<CamerasProvider>()
        runBlocking { cameras.refreshCameras() }
        AppCloud.awaitTrue { cameras.getCameraValue("srvhome01:2") }
        val vm = ArchiveRecordingViewModel("srvhome01:2")
        val shown = AppCloud.awaitTrue { vm.screenState.value as? ArchiveRecordingState.DisplaySettings }
        assertEquals(ArchiveRecordingMode.CONTINUOUS, shown.selectedMode)

        vm.selectMode(ArchiveRecordingMode.DETECTION)
        assertTrue((vm.screenState.value as ArchiveRecordingState.DisplaySettings).isModeChangeAvailable)
        vm.applyArchiveRecordingMode()
        AppCloud.awaitTrue {
            camera(sdk, "srvhome01:2").getAsJsonObject("cloud_archive_mode").get("current").asString.takeIf { it == "detection" }
        }
    }

    @Test
    fun copiedScheduleDayReachesTheCamera() {
        settle()
        val sdk = AppCloud.signIn()
        val cameras = GlobalContext.get().get<CamerasProvider>()
        runBlocking { cameras.refreshCameras() }
        AppCloud.awaitTrue { cameras.getCameraValue("srvhome01:1") }
        val vm = RecordingWeeklyScheduleViewModel("srvhome01:1")
        val shown = AppCloud.awaitTrue { vm.state.value as? ScheduleState.ScheduleAvailable }
        assertTrue(shown.schedule[Weekday.SAT].orEmpty().isEmpty())

        vm.copySchedule(Weekday.MON, listOf(Weekday.SAT))
        val saturday = AppCloud.awaitTrue {
            camera(sdk, "srvhome01:1").getAsJsonObject("recording_schedule").getAsJsonArray("saturday").takeIf { it.size() > 0 }
        }
        assertEquals("detection", saturday[0].asJsonObject.getAsJsonObject("mode").get("value").asString)
    }
}
