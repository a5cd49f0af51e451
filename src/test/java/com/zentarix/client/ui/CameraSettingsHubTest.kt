package com.zentarix.client.ui

import com.zentarix.client.AppCloudTest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.widget.SettingsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The camera settings hub, opened as CameraSettingsController.open does for a camera in the
 * roster, loads the camera's settings, shows its name and the rows its abilities allow, and a row
 * opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CameraSettingsHubTest : AppCloudTest() {
    @Test
    fun hubShowsCameraRowsAndOpensRename() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraSettingsController::class.java)
            .putExtra("caller", "CameraActionDialogs")
        val hub = CameraScreens.open(CameraSettingsController::class.java, "srvhome01:1", intent, loadFirst = false)
        assertEquals("Front door settings", hub.findViewById<View>(ViewIds2.settings_group).findViewById<TextView>(R.id.labelText).text.toString())
        // A wired, owned, paid camera with cloud config: its settings rows, no Wi-Fi row.
        val shown = listOf(ViewIds2.rename_item, ViewIds2.share_item, ViewIds2.notifications_item, ViewIds2.motion_detector_item,
            ViewIds2.ir_led_item, ViewIds2.rotation_item, ViewIds2.osd_item, ViewIds2.firmware_update_item)
        for (row in shown) {
            val item = hub.findViewById<SettingsItem>(row)
            val name = hub.resources.getResourceEntryName(row)
            // shown to a user: laid out with some height, under a title
            assertTrue(name, item.isShown && item.height > 0 && item.text.isNotBlank())
        }
        assertEquals(View.GONE, hub.findViewById<View>(ViewIds2.wifi_item).visibility)

        hub.findViewById<View>(ViewIds2.rename_item).performClick()
        assertEquals(RenameCameraController::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
    }
}
