package com.zentarix.client.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.all
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.ui.player.PlayerController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * For the account's camera whose cloud archive is not paid (the stand-in's Garage), the
 * cameras list's actions offer its tariff page; its player, turned to full screen, offers the cloud
 * archive promo, whose button opens the tariff page; its event in the events tab opens the event's
 * promo, whose preview and play button show and play the event's clip, and whose Upgrade leads to the
 * tariff page. Each page is the cloud's my-tariff for that camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CloudArchivePromoTest : AppCloudTest() {
    /** The next screen the app starts, once it is a [cls] one. */
    private fun started(from: Activity, cls: Class<*>): Intent =
        AppCloud.awaitTrue { shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == cls.name } }

    /** The page the app opens next is the tariff page for camera 1 of srvgarage02, told where the user came from ([source]). */
    private fun assertTariffPage(from: Activity, source: String) {
        val page = AppCloud.awaitTrue { shadowOf(from).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, page.action)
        val uri = page.data!!.toString()
        assertTrue(uri, uri.startsWith(BuildConfig.CLOUD_URL + "web/my-tariff?"))
        val go = page.data!!.getQueryParameter("_go")!!
        assertTrue(go, go.contains("\"action\":\"configure\"") && go.contains("\"cameras\":{\"srvgarage02\":[\"1\"]}") && go.contains("\"event\":\"$source\""))
    }

    @Test
    fun tariffAndPromoPagesOfACameraWithoutPaidArchive() {
        AppCloud.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // the cameras list: a long press on Garage offers its actions, Tariff among them
        val row = AppCloud.awaitTrue {
            main.window.decorView.all().firstOrNull { it.isLongClickable && it.isShown && it.all().any { v -> v is TextView && v.text.toString() == "Garage" } }
        }
        row.performLongClick()
        CameraScreens.pick("Tariff")
        assertTariffPage(main, "camera-configure")

        // a tap on Garage opens its player; its Full screen turns the phone, and the promo's button shows
        row.performClick()
        val screen = Robolectric.buildActivity(PlayerController::class.java, started(main, PlayerController::class.java)).setup()
        val player = screen.get()
        AppCloud.awaitTrue { player.window.decorView.all().firstOrNull { it is Button && it.text.toString() == "Full screen" && it.isShown } }.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange()
        val promoButton = player.findViewById<Button>(ViewIds2.cloudArchiveButton)
        assertTrue(promoButton.isShown)
        promoButton.performClick()
        val promo = Robolectric.buildActivity(CloudArchivePromoController2::class.java, started(player, CloudArchivePromoController2::class.java)).setup().get()
        promo.findViewById<Button>(R.id.connectButton).performClick()
        assertTariffPage(promo, "camera-add-cloud-recording")
        RuntimeEnvironment.setQualifiers("+port")

        // the events tab: Garage's event (the third) opens the event's promo, whose Upgrade asks, then opens the tariff page
        main.findViewById<View>(R.id.badgeItem).performClick()
        val list = AppCloud.awaitTrue { main.findViewById<RecyclerView>(R.id.events_list)?.takeIf { (it.adapter?.itemCount ?: 0) > 2 } }
        list.scrollToPosition(2)
        val event = AppCloud.awaitTrue { list.findViewHolderForAdapterPosition(2)?.itemView }
        assertEquals("Garage", event.findViewById<TextView>(R.id.camera_name).text.toString())
        event.performClick()
        val eventPromo = Robolectric.buildActivity(CloudArchivePromoController::class.java, started(main, CloudArchivePromoController::class.java)).setup().get()
        // its preview and the play button over it show at a size; a tap on the button plays the event's clip, with no error text
        val play = AppCloud.awaitTrue { eventPromo.window.decorView.all().firstOrNull { it.contentDescription == "Play clip" && it.height > 0 && eventPromo.findViewById<View>(R.id.preview_image).let { p -> p.isShown && p.height > 0 } } }
        play.performClick()
        AppCloud.awaitTrue { eventPromo.videoPlayer.isPlaying.takeIf { it } }
        assertTrue(!eventPromo.findViewById<View>(R.id.player_text).isShown)
        eventPromo.window.decorView.all().first { it is Button && it.text.toString() == "Upgrade" && it.isShown }.performClick()
        CameraScreens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTariffPage(eventPromo, "event-video-recording-proposal")
    }
}
