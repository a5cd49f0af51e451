package app.events

import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.player.PlayerController
import org.robolectric.Shadows.shadowOf

import com.zentarix.client.AppCloudTest
import app.events.EventsFilterViewModel.ViewState.LoadingCompleted
import com.zentarix.client.AppCloud
import com.zentarix.client.model.usecases.EventsUpdater
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.cameras.CameraSession
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zentarix.client.R
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.ui.MainActivity
import org.robolectric.Robolectric
import db.eventtype.EventsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers.getField
import org.videolan.libvlc.Media

/**
 * The events list's view model (as EventsCommonFragment makes it) shows the newest page
 * of the stand-in's events, each with the text of its type, loadMore appends the older ones, and
 * opened with sid/cid it shows only that camera's events. The main screen's events tab shows them
 * as rows, a new event whose clip is not made yet first, and a tap on it opens the player on that
 * camera's archive; paused there, "Go to the start" plays the event's record from its start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class EventsListTest : AppCloudTest() {
    private fun viewModel(sid: String?, cid: Int?): EventsFilterViewModel {
        CameraSession()
        // The event types the sign-in fetches are stored first: a later store re-runs the list's
        // request, which would cancel a page being loaded.
        AppCloud.awaitTrue { runBlocking { GlobalContext.get().get<EventsRepository>().observeEvents().first() }.takeIf { it.isNotEmpty() } }
        val updater = GlobalContext.get().get<EventsUpdater>()
        return EventFilterTypesViewModelFactory(updater, sid, cid).create(EventsFilterViewModel::class.java)
    }

    private fun EventsFilterViewModel.page(previous: Any? = null) =
        AppCloud.awaitTrue { (stateFlow.value as? LoadingCompleted)?.takeIf { it !== previous } }

    /** One test: App's statics (the player SDK) start once per run. */
    @Test
    fun firstPageThenOlderEventsOnLoadMoreThenOneCamera() {
        val events = viewModel(null, null)
        val first = events.page()
        assertEquals(true, first.replace)
        assertEquals((1001..1012).map { "ev$it" }, first.data.map { it.id })
        // each row's text says what happened: motion, sound, doorbell call, offline
        val (motion, sound, doorbell, offline) = listOf("Motion detected", "Sound detected", "Doorbell call", "Camera is offline")
        assertEquals(listOf(motion, sound, motion, doorbell, motion, offline, motion, sound, motion, doorbell, motion, offline), first.data.map { it.description.toString() })

        // as the list's scroll does: older than the oldest event shown (here the sixth)
        events.loadMore(first.data.toList()[5].timestamp - 1)
        val older = events.page(first)
        assertFalse(older.replace)
        assertEquals((1007..1012).map { "ev$it" }, older.data.map { it.id })

        val garage = EventFilterTypesViewModelFactory(GlobalContext.get().get(), "srvgarage02", 1)
            .create(EventsFilterViewModel::class.java).page()
        assertEquals(listOf("ev1003", "ev1009"), garage.data.map { it.id })

        // A motion at the front door a minute ago, its clip not made yet: the events tab lists it first.
        val stored = server.store().javaClass.getDeclaredField("events").apply { isAccessible = true }.get(server.store()) as JsonArray
        stored.add(JsonObject().apply {
            addProperty("id", "ev-new"); addProperty("camera_id", "srvhome01:1"); addProperty("type", "motion/started")
            addProperty("time", System.currentTimeMillis() / 1000 - 60)
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.badgeItem
        val row = AppCloud.awaitTrue {
            main.findViewById<RecyclerView>(R.id.events_list)?.findViewHolderForAdapterPosition(0)?.itemView
                ?.takeIf { (it.tag as? CameraEventEntity)?.id == "ev-new" }
        }
        assertEquals("Front door", row.findViewById<TextView>(R.id.camera_name)!!.text.toString())
        assertEquals("Home", row.findViewById<TextView>(ViewIds2.camera_group_name)!!.text.toString())
        assertEquals(motion, row.findViewById<TextView>(ViewIds2.txt_event)!!.text.toString())

        // a tap on the row opens the player on that camera's archive
        row.performClick()
        val open = AppCloud.awaitTrue { shadowOf(main).nextStartedActivity }
        val player = Robolectric.buildActivity(PlayerController::class.java, open).setup().get()
        assertEquals(player.getString(R.string.archiveTitle), player.findViewById<TextView>(ViewIds2.cameraNameText).text)

        // paused, "Go to the start" plays the event's record from its start, in the same layout
        val vlc = getField<player.MediaPlayer2>(player, "player")
        AppCloud.awaitTrue { vlc.isPlaying.takeIf { it } }
        player.findViewById<View>(ViewIds2.pauseButton).performClick()
        AppCloud.awaitTrue { (!vlc.isPlaying).takeIf { it } }
        val start = getField<Long>(getField(player, "cameraInfo"), "startTime")
        player.findViewById<View>(ViewIds2.rangeGoToButton).performClick()
        AppCloud.awaitTrue { getField<Media?>(getField(vlc, "mediaPlayer"), "media")?.let { getField<Uri>(it, "uri") }
            ?.takeIf { vlc.isPlaying && it.getQueryParameter("start_time") == "${start / 1000}" } }
        assertTrue("the toolbar stays", player.supportActionBar!!.isShowing)
    }
}
