package com.zentarix.client.ui

import android.content.DialogInterface
import android.view.View
import com.zentarix.client.AppCloudTest
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.MotionDetectorActivity
import com.zentarix.client.widget.SettingsToggleGroupItem
import com.zentarix.client.widget.SettingsToggleItem
import com.zentarix.sdk.network.data.v5.MotionDetectorSensitivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Settings screens the camera settings hub opens; the saved value reaches the
 * cloud stand-in and the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CameraSettingScreensTest : AppCloudTest() {
    /**
     * The rotation screen turns the picture upside down; the microphone screen turns the
     * camera's sound off (confirmed); the IR light screen switches it on. Each reaches the stand-in.
     */
    @Test
    fun rotationMicrophoneAndIrLightAreSaved() {
        val screen = CameraScreens.open(RotationSettingsController::class.java, "srvhome01:1")
        screen.findViewById<SettingsToggleGroupItem>(R.id.upside_down_toggle).findViewById<View>(1).performClick()
        shadowOf(screen).clickMenuItem(R.id.action_apply_changes)
        AppCloud.awaitTrue { screen.isFinishing.takeIf { it } }
        assertEquals(true, CameraScreens.rawCamera("srvhome01:1").get("upside_down").asBoolean)

        val mic = CameraScreens.open(MicrophoneSettingsController::class.java, "srvhome01:1")
        val sound = mic.findViewById<SettingsToggleItem>(ViewIds2.enabledToggle)
        assertEquals(true, sound.isChecked)
        sound.performClick()
        shadowOf(mic).clickMenuItem(ViewIds2.actionSave)
        CameraScreens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppCloud.awaitTrue { CameraScreens.rawCamera("srvhome01:1").get("sound_enabled").asBoolean.takeIf { !it } }

        val ir = CameraScreens.open(IrLedSettingsController::class.java, "srvhome01:1")
        ir.findViewById<SettingsToggleGroupItem>(ViewIds2.irModeItem).findViewById<View>(1).performClick()
        shadowOf(ir).clickMenuItem(ViewIds2.saveItem)
        AppCloud.awaitTrue { CameraScreens.rawCamera("srvhome01:1").getAsJsonObject("config").getAsJsonObject("night_vision/mode").get("value").asString.takeIf { it == "on" } }
    }

    /** A microphone save the cloud can't take (out of reach) offers Try again, and nothing crashes. */
    @Test
    fun failedMicrophoneSaveOffersTryAgain() {
        val mic = CameraScreens.open(MicrophoneSettingsController::class.java, "srvhome01:2")
        mic.findViewById<SettingsToggleItem>(ViewIds2.enabledToggle).performClick()
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
        server.stop()
        try {
            shadowOf(mic).clickMenuItem(ViewIds2.actionSave)
            CameraScreens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppCloud.awaitTrue { CameraScreens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).text.toString().takeIf { it == mic.getString(R.string.try_again_btn) } }
            assertTrue("uncaught: $crashes", crashes.isEmpty())
        } finally {
            thread.uncaughtExceptionHandler = before
            server = AppCloud.start()
        }
    }

    /** The motion detector screen saves a new sensitivity through the detector plugin. */
    @Test
    fun motionSensitivityIsSaved() {
        lateinit var context: CameraContext
        val screen = CameraScreens.open(MotionSettingsController::class.java, "srvhome01:1") { ctx ->
            context = ctx
            ctx.motionDetectorLiveData.restartCall()
            AppCloud.awaitTrue { ctx.motionDetector }
            Unit
        }
        screen.findViewById<SettingsToggleGroupItem>(ViewIds2.sensitivityGroup).value = 2
        shadowOf(screen).clickMenuItem(ViewIds2.actionSave)
        AppCloud.awaitTrue { screen.isFinishing.takeIf { it } }
        // the screen's reload of the saved detector ends in this test, not in the next test's App
        AppCloud.awaitTrue { context.motionDetectorLiveData.progress.value?.takeIf { !it } }
        val saved = CameraScreens.fetch { it.api5Service!!.getMotionDetectorPlugin("srvhome01:1") }
        assertEquals(true, saved.isEnabled)
        assertEquals(MotionDetectorSensitivity.HIGH, saved.sensitivity)
    }

    /**
     * The hub's detector rows open the cloud-configured screens (a camera with the grid
     * motion detector): the motion detector switched off, the sound detector on at its highest
     * sensitivity and confirmed; both reach the camera's config on the stand-in.
     */
    @Test
    fun motionOffAndSoundOnHighAreSaved() {
        fun config(key: String) = CameraScreens.rawCamera("srvhome01:1").getAsJsonObject("config").getAsJsonObject(key).get("value").toString()
        val motion = CameraScreens.open(MotionDetectorActivity::class.java, "srvhome01:1")
        val enable = motion.findViewById<SettingsToggleItem>(R.id.enable_switch)
        AppCloud.awaitTrue { enable.isChecked.takeIf { it } }
        enable.performClick()
        AppCloud.awaitTrue { config("motion_detector/enabled").takeIf { it == "false" } }

        val sound = CameraScreens.open(SoundDetectorSettingsController::class.java, "srvhome01:1")
        sound.findViewById<SettingsToggleItem>(R.id.sound_detector_toggle).performClick()
        val level = sound.findViewById<SettingsToggleGroupItem>(R.id.detailed_toggle)
        assertEquals(View.VISIBLE, sound.findViewById<View>(R.id.detailed_layout).visibility)
        level.findViewById<View>(3).performClick()
        shadowOf(sound).clickMenuItem(R.id.action_apply_changes)
        AppCloud.awaitTrue { config("sound_detection/enabled").takeIf { it == "true" } }
        assertEquals("100", config("sound_detection/sensitivity"))
    }
}
