package com.zentarix.client.ui.debug

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.all
import com.zentarix.client.clickableWith
import com.zentarix.client.model.AppSettings
import com.zentarix.client.model.WebUrls
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.start.StartTestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The debug settings screen, its fields and buttons found by their words and scrolled
 * through, saves what the user edits (web address, local connection, event preview size) and opens
 * the configuration list, which shows the build's constants.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class DebugSettingsTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun savedSettingsAreStoredAndConfigurationListsTheBuild() {
        val screen = Robolectric.buildActivity(DebugSettingsController::class.java).setup().get()
        val root = screen.window.decorView
        val localBefore = AppSettings.isConnectToCameraLocallyAllowed(screen)
        // The fields by their hints and labels, the toggle and buttons by their words, as a user finds them.
        root.all().filterIsInstance<EditText>().first { it.hint == "Web address" }.setText("http://127.0.0.1:18099/web/")
        root.clickableWith("Connect to cameras locally")!!.performClick()
        root.clickableWith("Preview width")!!.all().filterIsInstance<EditText>().single().setText("7")
        // The screen scrolls to its last button, below the window.
        val last = root.clickableWith("Send doorbell push by Firebase")!!
        generateSequence(last.parent as View?) { it.parent as? View }.filterIsInstance<ScrollView>().first()
            .let { it.scrollTo(0, it.getChildAt(0).height) }
        assertTrue(last.getGlobalVisibleRect(Rect()))

        root.clickableWith("Configuration")!!.performClick()
        val configuration = shadowOf(screen).nextStartedActivity
        shadowOf(screen).clickMenuItem(R.id.saveMenuItem)

        assertTrue(screen.isFinishing)
        assertEquals("http://127.0.0.1:18099/web/", WebUrls.getWebUrlPrefix(screen))
        assertNotEquals(localBefore, AppSettings.isConnectToCameraLocallyAllowed(screen))
        assertEquals(7, GlobalContext.get().get<UserDataCache>().getDebugEventsConfig()!!.width)

        val list = Robolectric.buildActivity(ConfigurationController::class.java, configuration).setup().get()
            .findViewById<ListView>(R.id.settingsList)
        val rows = (0 until list.adapter.count).map { i ->
            list.adapter.getView(i, null, list).let {
                it.findViewById<TextView>(android.R.id.text1).text.toString() to it.findViewById<TextView>(android.R.id.text2).text.toString()
            }
        }
        assertTrue(rows.toString(), "Cloud url" to BuildConfig.CLOUD_URL in rows)
    }
}
