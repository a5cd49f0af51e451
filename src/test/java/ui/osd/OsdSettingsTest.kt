package ui.osd

import com.zentarix.client.all
import com.zentarix.client.clickableWith
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.core.context.GlobalContext
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zentarix.client.R
import com.zentarix.client.widget.SettingsToggleItem
import org.robolectric.Shadows.shadowOf
import androidx.lifecycle.ViewModelProvider
import cloudstub.CloudServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.osd.OsdSettingsActivity
import com.zentarix.client.ui.osd.OsdTextPositioningActivity
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 30: on the OSD settings screen the camera name row opens its screen, whose switch turns the
 * name on and whose field takes the new text, applied; the text positioning screen moves the date;
 * both reach the camera on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class OsdSettingsTest {
    companion object {
        private lateinit var server: CloudServer
        @BeforeClass @JvmStatic fun up() { server = AppCloud.start() }
        @AfterClass @JvmStatic fun down() = server.stop()
        private const val CAMERA = "srvhome01:2"
    }

    @After
    fun tearDown() = stopKoin()

    private fun config(sdk: ZentarixNetworkSdk): JsonObject =
        JsonParser.parseString(sdk.api5Service!!.getRawCamera(CAMERA).execute()).asJsonObject.getAsJsonObject("config")

    private fun value(sdk: ZentarixNetworkSdk, key: String) = config(sdk).getAsJsonObject(key).get("value").toString()

    /** The clickable row of the settings list that shows [text], once it is there. */
    private fun row(screen: OsdSettingsActivity, text: String): View = AppCloud.awaitTrue { screen.window.decorView.clickableWith(text) }

    /** The app settles first (it replaces its network SDK once the cloud list arrives), as a user's typing would let it. */
    private fun settle() = (System.currentTimeMillis() + 1500).let { t -> AppCloud.awaitTrue { Unit.takeIf { System.currentTimeMillis() > t } } }

    @Test
    fun nameOverlayTextAndDatePositionReachTheCamera() {
        settle()
        val sdk = AppCloud.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), OsdSettingsActivity::class.java).putExtra("camera_id", CAMERA)
        val settings = Robolectric.buildActivity(OsdSettingsActivity::class.java, intent).setup().get()
        // as a user would: the camera's fetch is done (its arrival rebuilds the rows from the camera)
        val camera = GlobalContext.get().get<CamerasProvider>().getCameraAsLiveData(CAMERA)
        AppCloud.awaitTrue { camera.value.value?.takeIf { camera.progress.value == false } }

        // A roster or preview refresh that lands mid-edit rebuilds the rows from the camera and drops
        // the draft, as it would a user's: the user enters it again.
        val saved = (1..3).firstNotNullOfOrNull {
            // the name row opens the name screen, whose switch turns the name on and shows the field for its text
            row(settings, "Camera name").takeIf { it !is SettingsToggleItem }?.performClick()
            val name = AppCloud.awaitTrue { row(settings, "Camera name") as? SettingsToggleItem }
            if (!name.isChecked) name.performClick()
            AppCloud.awaitTrue { settings.window.decorView.all().firstOrNull { it is EditText } as EditText? }.setText("Garden gate")
            shadowOf(settings).clickMenuItem(R.id.apply_menu_item)
            runCatching { AppCloud.awaitTrue(5_000) { value(sdk, "osd/name/text").takeIf { it == "\"Garden gate\"" } } }.getOrNull()
        }
        assertEquals("\"Garden gate\"", saved)
        assertEquals("true", value(sdk, "osd/name/enabled"))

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
        AppCloud.awaitTrue { value(sdk, "osd/date/position").takeIf { it == "[960,540]" } }
    }
}
