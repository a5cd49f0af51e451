/*
 * Tests the camera rename flow under Robolectric. It opens the settings hub for one camera and
 * taps its rename row. It builds the rename screen from the intent the hub started, edits the name
 * and applies it. It then hands the rename screen's result back to the hub by hand. Last, it waits
 * until both the server's camera record and the hub's label carry the new name.
 */
package com.zentarix.client.ui.cameras

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zentarix.client.AppCloudTest
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.RenameCameraController
import com.zentarix.client.ui.camsettings.CameraScreens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Renaming a camera. The settings hub's rename row opens the rename screen; the name typed
 * there and confirmed goes to the cloud (API v4 roster rename) and the hub shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class RenameCameraTest : AppCloudTest() {
    @Test
    fun renamedCameraReachesCloudAndHub() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraSettingsController::class.java).putExtra("caller", "CameraActionDialogs")
        val hub = CameraScreens.open(CameraSettingsController::class.java, "srvgarage02:1", intent, loadFirst = false)
        hub.findViewById<View>(ViewIds2.rename_item).performClick()
        // The hub starts the rename screen for a result. Its started intent is reused below, so
        // the rename screen gets the same extras and shows this camera.
        val opened = shadowOf(hub).nextStartedActivityForResult
        val rename = Robolectric.buildActivity(RenameCameraController::class.java, opened.intent).setup().get()
        val field = rename.findViewById<View>(R.id.item_text).findViewById<EditText>(R.id.editInput)
        // The field starts with the camera's current name.
        assertEquals("Garage", field.text.toString())
        field.setText("Garage west")
        shadowOf(rename).clickMenuItem(R.id.action_apply_changes)
        // Robolectric does not carry a result from one activity back to another on its own, so the
        // rename screen's result code and intent are passed to the hub here.
        shadowOf(hub).receiveResult(opened.intent, shadowOf(rename).resultCode, shadowOf(rename).resultIntent)

        // Waits by re-reading the camera from the server until the new name comes back.
        AppCloud.awaitTrue { CameraScreens.rawCamera("srvgarage02:1").get("name").asString.takeIf { it == "Garage west" } }
        val label = hub.findViewById<View>(ViewIds2.settings_group).findViewById<TextView>(R.id.labelText)
        // The hub's group label is the camera name followed by " settings".
        AppCloud.awaitTrue { label.text.toString().takeIf { it == "Garage west settings" } }
    }
}
