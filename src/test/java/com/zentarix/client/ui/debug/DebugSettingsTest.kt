package com.zentarix.client.ui.debug

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.model.AppSettings
import com.zentarix.client.model.WebUrls
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.widget.SettingsToggleItem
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
 * Job 45: the debug settings screen saves what the user edits (web address, local connection,
 * event preview size) and opens the configuration list, which shows the build's constants.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class DebugSettingsTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun savedSettingsAreStoredAndConfigurationListsTheBuild() {
        val screen = Robolectric.buildActivity(DebugSettingsController::class.java).setup().get()
        val localBefore = AppSettings.isConnectToCameraLocallyAllowed(screen)
        screen.findViewById<EditText>(R.id.webUrlEdit).setText("http://127.0.0.1:18099/web/")
        screen.findViewById<SettingsToggleItem>(R.id.connectLocallyToggle).performClick()
        screen.findViewById<TextView>(R.id.firstCountText).text = "7"

        screen.findViewById<android.view.View>(R.id.configurationButton).performClick()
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
