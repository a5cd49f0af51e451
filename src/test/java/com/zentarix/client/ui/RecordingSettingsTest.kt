package com.zentarix.client.ui

import com.zentarix.client.AppCloudTest
import android.app.Dialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.archiverecording.ArchiveRecordingSettingsActivity
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationActivity
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.ui.recordingschedule.RecordingDayScheduleViewModel
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.fragments.RecordingDayScheduleUpdateFragment
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import schedule.Weekday

/** Recording mode, recording schedule and video configuration reach the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class RecordingSettingsTest : AppCloudTest() {
    /**
     * The archive screen switches the camera to recording on schedule; its schedule screen
     * then resets Monday to recording on detection all day, and Monday's bar opens its day screen.
     */
    @Test
    fun onScheduleModeAndMondayResetAreSaved() {
        val screen = CameraScreens.open(ArchiveRecordingSettingsActivity::class.java, "srvhome01:1")
        val modes = AppCloud.awaitTrue { screen.findViewById<RecyclerView>(ViewIds2.recordingModesList)?.takeIf { it.childCount == 4 } }
        modes.getChildAt(3).performClick()
        screen.findViewById<Button>(ViewIds2.applyBtn).also { assertEquals("Apply", it.text.toString()) }.performClick()
        AppCloud.awaitTrue { modes.getChildAt(3).findViewById<View>(R.id.configurationButton).takeIf { it.isEnabled } }.performClick()
        assertEquals("on_schedule", CameraScreens.rawCamera("srvhome01:1").getAsJsonObject("cloud_archive_mode").get("current").asString)

        val schedule = Robolectric.buildActivity(RecordingScheduleActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val monday = AppCloud.awaitTrue { schedule.findViewById<View>(R.id.time_frame_mon) }
        shadowOf(schedule).clickMenuItem(R.id.reset)
        monday.performClick()
        shadowOf(schedule).clickMenuItem(R.id.reset)
        val saved = AppCloud.awaitTrue { CameraScreens.rawCamera("srvhome01:1").getAsJsonObject("recording_schedule").getAsJsonArray("monday").takeIf { it.size() == 1 } }
        assertEquals("detection", saved[0].asJsonObject.getAsJsonObject("mode").get("value").asString)
        // the week shows the reset day, and Monday's bar opens the day's screen
        AppCloud.awaitTrue { schedule.findViewById<View>(R.id.cbx_mon).takeIf { it.visibility == View.GONE } }
        monday.performClick()
        val apply = AppCloud.awaitTrue { schedule.findViewById<Button>(R.id.applyInterval) }
        assertEquals("Apply", apply.text.toString())
    }

    /** A reset on a camera with no schedule (its archive isn't on a schedule) fails and ends its progress. */
    @Test
    fun failedResetEndsItsProgress() {
        val schedule = CameraScreens.open(RecordingScheduleActivity::class.java, "srvgarage02:1")
        val model = ViewModelProvider(schedule)[RecordingWeeklyScheduleViewModel::class.java]
        model.resetSchedule(listOf(Weekday.MON))
        AppCloud.awaitTrue { model.error.value }
        assertEquals(false, model.progress.value)
    }

    /** Deleting Monday on its day screen, once confirmed, resets the day in the cloud to recording on detection all day, once. */
    @Test
    fun deletedDayIsReset() {
        val schedule = openMondayOnSchedule()
        shadowOf(schedule).clickMenuItem(R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val monday = AppCloud.awaitTrue(10_000) {
            CameraScreens.rawCamera("srvhome01:2").getAsJsonObject("recording_schedule").getAsJsonArray("monday")
                .takeIf { it.size() == 1 && it[0].asJsonObject.get("start_time").asString == "00:00:00" }
        }
        assertEquals("detection", monday[0].asJsonObject.getAsJsonObject("mode").get("value").asString)
        // once its snackbar is done, the result is cleared, and the day is not reset again
        val day = dayScreen(schedule)
        val model = ViewModelProvider(day)[RecordingDayScheduleViewModel::class.java]
        AppCloud.awaitTrue { model.saveResult.value }
        AppCloud.awaitTrue { Unit.takeIf { model.saveResult.value == null } }
    }

    /** A Delete that fails offline, its error closed with Cancel, is not reported again when the day's screen is back from the copy screen. */
    @Test
    fun closedDeleteErrorIsNotShownAgain() {
        val schedule = openMondayOnSchedule()
        server.stop()
        try {
            shadowOf(schedule).clickMenuItem(R.id.delete)
            val confirm = ShadowDialog.getLatestDialog() as AlertDialog
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val error = AppCloud.awaitTrue { (ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it !== confirm && it.isShowing } }
            error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // to the copy screen and back, so the day's view is made again
            val day = dayScreen(schedule)
            schedule.findViewById<Button>(R.id.copyToOtherDays).performClick()
            AppCloud.awaitTrue { Unit.takeIf { day.view == null } }
            schedule.onBackPressedDispatcher.onBackPressed()
            AppCloud.awaitTrue { day.takeIf { it.isResumed } }
            assertEquals(emptyList<Dialog>(), ShadowDialog.getShownDialogs().filter { it.isShowing })
        } finally {
            server = AppCloud.start()
        }
    }

    /** A tap at the start of the main stream's resolution slider saves the lowest resolution through the upload worker. */
    @Test @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun mainStreamResolutionIsSaved() {
        val screen = CameraScreens.open(VideoConfigurationActivity::class.java, "srvhome01:1")
        fun roots(v: View): List<ViewRootForTest> = (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { roots(v.getChildAt(it)) } else emptyList())
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodes)
        val slider = AppCloud.awaitTrue {
            roots(screen.window.decorView).onEach { it.measureAndLayoutForTest() }.flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
                .firstOrNull { SemanticsActions.SetProgress in it.config && it.boundsInWindow.width > 0 }
        }.boundsInWindow
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action, slider.left + 1, slider.center.y, 0))
            AppCloud.awaitTrue { Unit }
        }
        AppCloud.awaitTrue {
            CameraScreens.rawCamera("srvhome01:1").getAsJsonObject("config").getAsJsonObject("video/main/resolution").get("value").asString.takeIf { it == "1280x720" }
        }
    }

    /** The schedule screen of srvhome01:2, its archive recording on schedule, with Monday's day screen open. */
    private fun openMondayOnSchedule(): RecordingScheduleActivity {
        val schedule = CameraScreens.open(RecordingScheduleActivity::class.java, "srvhome01:2") {
            CameraScreens.fetch { it.api5Service!!.setCloudArchiveMode("srvhome01:2", CloudArchiveMode.ON_SCHEDULE) }
            GlobalContext.get().get<CamerasProvider>().refreshCamera("srvhome01:2")
        }
        AppCloud.awaitTrue { schedule.findViewById<View>(R.id.time_frame_mon) }.performClick()
        AppCloud.awaitTrue { schedule.findViewById<Button>(R.id.applyInterval) }
        return schedule
    }

    private fun dayScreen(schedule: RecordingScheduleActivity) = schedule.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<RecordingDayScheduleUpdateFragment>().single()
}
