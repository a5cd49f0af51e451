package ui.osd

import com.zentarix.client.all
import com.zentarix.client.clickableWith
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.widget.SettingsToggleItem
import org.robolectric.Shadows.shadowOf
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.osd.OsdSettingsActivity
import com.zentarix.client.ui.osd.OsdTextPositioningActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * On the OSD settings screen the camera name row opens its screen, whose switch turns the
 * name on and whose field takes the new text, applied; back on it a new text typed once stays while
 * the preview reloads and is applied; the text positioning screen moves the date; the date screen's
 * switch turns the date off; all reach the camera on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class OsdSettingsTest : AppCloudTest() {
    private val camera = "srvhome01:2"

    private fun value(key: String) = CameraScreens.rawCamera(camera).getAsJsonObject("config").getAsJsonObject(key).get("value").toString()

    /** The clickable row of the settings list that shows [text], once it is there. */
    private fun row(screen: OsdSettingsActivity, text: String): View = AppCloud.awaitTrue { screen.window.decorView.clickableWith(text) }

    /** The name field, once it shows [shown]. */
    private fun field(screen: OsdSettingsActivity, shown: String) =
        AppCloud.awaitTrue { (screen.window.decorView.all().firstOrNull { it is EditText } as EditText?)?.takeIf { it.text.toString() == shown } }

    @Test
    fun nameOverlayTextAndDatePositionReachTheCamera() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OsdSettingsActivity::class.java).putExtra("camera_id", camera)
        val settings = CameraScreens.open(OsdSettingsActivity::class.java, camera, intent)

        // the name row opens the name screen, whose switch turns the name on and shows the field for its text
        row(settings, "Camera name").performClick()
        AppCloud.awaitTrue { row(settings, "Camera name") as? SettingsToggleItem }.performClick()
        field(settings, "Backyard").setText("Garden gate")
        shadowOf(settings).clickMenuItem(R.id.apply_menu_item)
        AppCloud.awaitTrue { value("osd/name/text").takeIf { it == "\"Garden gate\"" } }
        assertEquals("true", value("osd/name/enabled"))
        // the progress dialog closes once the camera is reloaded
        AppCloud.awaitTrue { ShadowDialog.getLatestDialog()?.takeIf { !it.isShowing } }

        // A new text typed once stays while the user reads it for ten seconds (the preview reloads the
        // apply asked for land meanwhile), and Apply sends it.
        AppCloud.awaitTrue { row(settings, "Camera name").takeIf { it !is SettingsToggleItem } }.performClick()
        field(settings, "Garden gate").setText("Porch cam")
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); Thread.sleep(40) }
        shadowOf(settings).clickMenuItem(R.id.apply_menu_item)
        AppCloud.awaitTrue(5_000) { value("osd/name/text").takeIf { it == "\"Porch cam\"" } }

        // the preview's button opens the positioning screen
        row(settings, "Move texts").performClick()
        val tag = AppCloud.awaitTrue { shadowOf(settings).nextStartedActivity }
        assertEquals(OsdTextPositioningActivity::class.java.name, tag.component!!.className)
        val positioning = Robolectric.buildActivity(OsdTextPositioningActivity::class.java, tag).setup().get()
        val pvm = ViewModelProvider(positioning)[OsdTextPositioningViewModel::class.java]
        val date = AppCloud.awaitTrue { pvm.datePositionOutput.value }
        assertEquals(PositionPoint(16f, 1040f, Coords(1920, 1080)), date)

        pvm.setDatePosition(PositionPoint(960f, 540f, Coords(1920, 1080)))
        pvm.applyChanges()
        AppCloud.awaitTrue { value("osd/date/position").takeIf { it == "[960,540]" } }

        // a touch that doesn't drag the date leaves it where it is
        val label = positioning.findViewById<View>(ViewIds2.date_container)
        shadowOf(Looper.getMainLooper()).idle()
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(960f, pvm.datePositionOutput.value!!.x, 20f)

        // the date switch turned off on its screen stays off while the camera reloads, and Apply sends it
        AppCloud.awaitTrue { row(settings, "Date").takeIf { it !is SettingsToggleItem } }.performClick()
        AppCloud.awaitTrue { row(settings, "Date") as? SettingsToggleItem }.performClick()
        pvm.refreshCamera()
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); Thread.sleep(40) }
        shadowOf(settings).clickMenuItem(R.id.apply_menu_item)
        AppCloud.awaitTrue(5_000) { value("osd/date/enabled").takeIf { it == "false" } }
    }
}
