package com.zentarix.client.ui

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.player.PlayerTestScreen
import com.zentarix.client.ui.settings.EnterPasscodeController
import com.zentarix.client.widget.SettingsItem
import com.zentarix.client.widget.SettingsToggleGroupItem
import com.zentarix.client.widget.SettingsToggleItem
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.ReflectionHelpers.callInstanceMethod
import org.robolectric.util.ReflectionHelpers.getField
import org.videolan.libvlc.Media

/**
 * In the app settings the user picks a video quality on its screen and switches hardware
 * decoding; the choice is stored where the player reads it (VideoQualitySetting.getSavedQuality,
 * UserDataCache.isHwDecodingEnabled), and after a restart the player decodes as chosen. The PIN code
 * row opens the PIN settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class VideoQualitySettingsTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun chosenQualityAndHwDecodingAreStoredForThePlayer() {
        AppCloud.signIn()
        val settings = Robolectric.buildActivity(AppSettingsController::class.java).setup().get()
        val qualityRow = settings.findViewById<SettingsItem>(R.id.qualityItemId)
        assertEquals(settings.getString(R.string.quality), qualityRow.text)
        qualityRow.performClick()
        val opened = shadowOf(settings).nextStartedActivityForResult
        assertEquals(VideoQualityAppSettingsController::class.java.name, opened.intent.component!!.className)

        // The Low button (quality 0), then the toolbar's done button.
        val quality = Robolectric.buildActivity(VideoQualityAppSettingsController::class.java, opened.intent).setup().get()
        val buttons = quality.findViewById<SettingsToggleGroupItem>(R.id.quality_group_item).findViewById<ViewGroup>(R.id.toggle_group)
        (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.first { it.text == quality.getString(R.string.quality_low) }.performClick()
        shadowOf(quality).clickMenuItem(R.id.action_apply_changes)
        assertEquals(Activity.RESULT_OK, shadowOf(quality).resultCode)
        shadowOf(settings).receiveResult(opened.intent, shadowOf(quality).resultCode, shadowOf(quality).resultIntent)
        assertEquals(0, VideoQualitySetting.getSavedQuality(settings))

        val cache = GlobalContext.get().get<UserDataCache>()
        val hwBefore = cache.isHwDecodingEnabled()
        settings.findViewById<SettingsToggleItem>(R.id.hwDecodingToggleId).performClick()
        assertNotEquals(hwBefore, cache.isHwDecodingEnabled())

        // The PIN code row opens the PIN settings.
        settings.findViewById<android.view.View>(R.id.passcodeRowId).performClick()
        assertEquals(EnterPasscodeController::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        // The app restarts (a new process: a new App on what was stored) and, once ready as its
        // splash waits for, the player it opens decodes as the switch was left.
        stopKoin()
        StartTestApp().apply {
            callInstanceMethod<Unit>(this, "attach", ClassParameter.from(Context::class.java, settings.application.baseContext))
            onCreate()
        }
        AppCloud.awaitTrue { GlobalContext.get().get<AppStartInteractor>().isAppReady().value.value }
        val player = PlayerTestScreen.openLive(settings.application, "srvhome01:1")
        val media = getField<Media>(getField(getField(player, "player"), "mediaPlayer"), "media")
        assertTrue("the switch, off by default, was turned on", cache.isHwDecodingEnabled())
        assertTrue(getField<Boolean>(media, "hwDecoderEnabled"))
    }

    companion object {
        private lateinit var server: CloudServer

        @JvmStatic @BeforeClass
        fun up() { server = AppCloud.start() }

        @JvmStatic @AfterClass
        fun down() = server.stop()
    }
}
