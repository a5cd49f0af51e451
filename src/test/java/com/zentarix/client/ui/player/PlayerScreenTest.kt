package com.zentarix.client.ui.player

import com.zentarix.client.AppCloudTest
import android.Manifest
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ActivityInfo
import android.database.MatrixCursor
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.all
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.CalendarController
import com.zentarix.client.ui.VideoQualitySetting
import com.zentarix.client.ui.galletec.GalleTecActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.screenshotobserver.ScreenshotObserver
import com.zentarix.client.utility.result.Result
import com.zentarix.sdk.ui.timeline.Timeline
import galletec.GalleTecAdapter
import org.videolan.libvlc.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers.getField
import java.time.Duration

/**
 * The player (PlayerController) opened as the cameras list opens it (PlayerLaunchBuilder), against the cloud stand-in:
 * live video, archive from the calendar and timeline, snapshot, archive export and the exported records screen, PTZ.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PlayerScreenTest : AppCloudTest() {
    /**
     * The player asks the cloud stand-in for the live stream URL and plays it on libVLC
     * (live, STATE_PLAYER_PLAY/SHOWS_VIDEO); a tap on the video turns the phone to landscape, where
     * the player goes full screen; paused there, "Exit full screen" shows clear of the bottom bar, a tap
     * on the video hides it and Play and the next shows them again, and it turns the phone back.
     */
    @Test
    @Config(qualifiers = "w400dp-h780dp")
    fun cameraOpensInLiveAndPlays() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.open(app, "srvhome01:1")
        // live and playing (STATE_PLAYER_PLAY / SHOWS_VIDEO) once the stream URL the cloud gave plays on libVLC
        AppCloud.awaitTrue { player.isStreamingLive.takeIf { it } }
        // Pause stops libVLC and offers Play, which plays again
        val vlc = getField<player.MediaPlayer2>(player, "player")
        player.findViewById<View>(ViewIds2.pauseButton).performClick()
        AppCloud.awaitTrue { (!vlc.isPlaying).takeIf { it } }
        assertFalse("no export range in live: no Go to the start", player.findViewById<View>(ViewIds2.rangeGoToButton).isShown)
        player.findViewById<View>(ViewIds2.fullscreenButton).performClick()
        AppCloud.awaitTrue { vlc.isPlaying.takeIf { it } }
        player.findViewById<View>(ViewIds2.loutPlayer).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        // the rotation that follows, as Android reports it to the player (it handles orientation changes)
        RuntimeEnvironment.setQualifiers("+land")
        player.onConfigurationChanged(player.resources.configuration)
        assertFalse("full screen hides the toolbar", player.supportActionBar!!.isShowing)
        player.findViewById<View>(ViewIds2.pauseButton).performClick()
        val exit = AppCloud.awaitTrue { player.findViewById<View>(ViewIds2.buttonsToggle).takeIf { it.isShown } }
        val bar = Rect().also { player.findViewById<View>(ViewIds2.bottomBar).getGlobalVisibleRect(it) }
        assertFalse("Exit full screen lies clear of the bottom bar", Rect.intersects(bar, Rect().also { exit.getGlobalVisibleRect(it) }))
        // a tap on the video (clear of its buttons) hides Play and Exit full screen, the next one shows them again
        val video = player.findViewById<View>(ViewIds2.vlcLayout)
        for (shown in listOf(false, true)) {
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) video.dispatchTouchEvent(MotionEvent.obtain(t, t, action, video.width / 4f, video.height / 4f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(shown, exit.isShown && player.findViewById<View>(ViewIds2.fullscreenButton).isShown)
        }
        exit.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.requestedOrientation)
    }

    /**
     * A day picked in the calendar and a time tapped on its timeline play the archive: the player hands
     * libVLC the archive stream URL for that time at speed 1; the speed list then asks for 4x.
     */
    @Test
    fun calendarDayAndTimelineTimePlayArchive() {
        AppCloud.signIn()
        val player = PlayerTestScreen.openLive(RuntimeEnvironment.getApplication(), "srvhome01:1")
        // inside the stand-in's archive record of two days ago (-2d3h .. -2d1h)
        val at = (System.currentTimeMillis() - 50 * 3600_000L) / 1000 * 1000
        val calendarButton = player.findViewById<View>(ViewIds2.calendarButton)
        calendarButton.performClick()
        val calendar = shadowOf(player).nextStartedActivityForResult
        // the calendar shows the days with records; the day of [at] is picked
        val days = Robolectric.buildActivity(CalendarController::class.java, calendar.intent).setup().get()
        val day = java.util.Calendar.getInstance().apply { timeInMillis = at }
        if (day.get(java.util.Calendar.MONTH) != java.util.Calendar.getInstance().get(java.util.Calendar.MONTH)) {
            days.findViewById<View>(ViewIds2.portraitPrevButton).performClick()
        }
        val grid = days.findViewById<ViewGroup>(ViewIds2.portraitGridLayout)
        AppCloud.awaitTrue { grid.touchables.firstOrNull { it is Button && it.isEnabled && it.text == "${day.get(java.util.Calendar.DAY_OF_MONTH)}" } }.performClick()
        shadowOf(player).receiveResult(calendar.intent, shadowOf(days).resultCode, shadowOf(days).resultIntent)
        assertTrue("the calendar button works again", calendarButton.isEnabled)
        val timeline = player.findViewById<Timeline>(ViewIds2.timeline)
        assertTrue("the timeline is shown", timeline.isShown)
        AppCloud.awaitTrue { timeline.findRecordIndex(at).takeIf { it >= 0 } }
        timeline.selectTime(at)
        val vlc = getField<Any>(getField(player, "player"), "mediaPlayer")
        val playing = { speed: String ->
            AppCloud.awaitTrue {
                getField<Media?>(vlc, "media")?.let { getField<android.net.Uri>(it, "uri") }
                    ?.takeIf { !player.isLiveMode && it.getQueryParameter("speed") == speed }
            }
        }
        val uri = playing("1")
        assertEquals("$uri", listOf("archive_stream", "${at / 1000}"), listOf(uri.pathSegments.last(), uri.getQueryParameter("start_time")))
        assertEquals(player.getString(R.string.archiveTitle), player.findViewById<TextView>(ViewIds2.cameraNameText).text)
        // the time shown runs on from the picked time as libVLC plays
        val later = (1..20L).map { "${AppUtils.formatTime(player, java.util.Date(at + it * 1000))} " }
        AppCloud.awaitTrue { player.findViewById<TextView>(ViewIds2.eventText).text.toString().takeIf { it in later } }
        // the speed button's list: 4x asks the cloud for the archive at that speed
        player.findViewById<View>(ViewIds2.liveButton).performClick()
        val speeds = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        speeds.performItemClick(null, 2, 2)
        playing("4")
    }

    /** The snapshot button saves the frame libVLC shows into the pictures collection (MediaStore). */
    @Test
    fun snapshotIsSavedToPictures() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.openLive(app, "srvhome01:1")
        player.findViewById<View>(ViewIds2.eventsButton2).performClick()
        val resolver = shadowOf(app.contentResolver)
        val saved = AppCloud.awaitTrue { resolver.insertStatements.firstOrNull { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI } }
        assertEquals("image/jpeg", saved.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        val done = app.getString(R.string.snapshotSavedSuccessfully)
        // the popup over the player tells the save is done
        AppCloud.awaitTrue { shadowOf(app).latestPopupWindow?.let { StartApp.visibleText(it.contentView) }?.firstOrNull { it.contains(done) } }
    }

    /** On a PTZ camera the PTZ pad sends the move to the cloud, which holds it for the camera. */
    @Test
    fun ptzArrowMovesTheCamera() {
        val sdk = AppCloud.signIn()
        val player = PlayerTestScreen.openLive(RuntimeEnvironment.getApplication(), "srvhome01:2")
        player.findViewById<View>(ViewIds.ptzHint).performClick()
        player.findViewById<View>(R.id.ptz_arrow_up).performClick()
        val move = AppCloud.awaitTrue {
            JsonParser.parseString(sdk.api5Service!!.getRawCamera("srvhome01:2").execute()).asJsonObject.get("last_ptz")
        }
        assertTrue("$move", move.toString().contains("up", ignoreCase = true))
    }

    /**
     * The player's Export button opens the export range; its Export makes an exported record; the exported
     * records screen the player's "Open" leads to lists it, downloads a ready record and deletes the new one.
     */
    @Test
    fun exportedRangeIsListedDownloadedAndDeleted() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        val player = PlayerTestScreen.open(app, "srvhome01:1")
        // the Export button is enabled once the camera's services have arrived
        val export = AppCloud.awaitTrue { player.findViewById<View>(ViewIds2.eventsButton).takeIf { it.isEnabled } }
        export.performClick()
        AppCloud.awaitTrue { player.findViewById<View>(R.id.exportBtn) }.performClick()
        AppCloud.awaitTrue { player.findViewById<View>(com.google.android.material.R.id.snackbar_action) }.performClick()
        val screen = Robolectric.buildActivity(GalleTecActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(ViewIds2.recordsList)
        val records = (list.adapter as ConcatAdapter).adapters[0] as GalleTecAdapter
        val exported = AppCloud.awaitTrue { records.currentList.firstOrNull { it.id != "exp900" } }
        fun row(id: String) = AppCloud.awaitTrue { records.currentList.indexOfFirst { it.id == id }.takeIf { it >= 0 } }.let { i ->
            list.scrollToPosition(i)
            AppCloud.awaitTrue { list.findViewHolderForAdapterPosition(i) }.itemView
        }

        row("exp900").performClick() // a ready record downloads
        AppCloud.awaitTrue { shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount.takeIf { it == 1 } }
        row(exported.id).findViewById<View>(ViewIds2.dotsBtn).performClick()
        // the row's menu: Remove (Download too once the stand-in has made the export ready)
        val items = shadowOf(app).latestPopupWindow.contentView as ListView
        val remove = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).itemId == ViewIds2.actionRemove }
        items.performItemClick(items.adapter.getView(remove, null, items), remove, 0)
        AppCloud.awaitTrue { records.currentList.takeIf { rs -> rs.none { it.id == exported.id } } }
    }

    /**
     * The screenshot observer the older player bound: a screenshot saved while its owner is resumed
     * reaches it as a media-store change naming only the image's id; the image's file lies in
     * Pictures/Screenshots, and that path is published.
     */
    @Test
    fun screenshotSavedWhileResumedIsPublished() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101-101010.png"
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(projection).apply { addRow(arrayOf("Screenshot_20240101-101010.png", path)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED } }
        val observer = ScreenshotObserver.bindToLifecycle(app, owner)!!
        app.contentResolver.notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42), null)
        assertEquals(Result.Success(path), AppCloud.awaitTrue(5_000) { observer.getLiveValue().value })
    }

    /**
     * Live that has played a while, paused and played again (a new stream, from position 0) plays on:
     * the delay check of the next 12.5 s (25 position ticks) finds no drift and asks for no new stream.
     */
    @Test
    fun liveResumedAfterPauseIsNotReloaded() {
        AppCloud.signIn()
        val player = PlayerTestScreen.openLive(RuntimeEnvironment.getApplication(), "srvhome01:1")
        val vlc = getField<Any>(getField(player, "player"), "mediaPlayer")
        val looper = shadowOf(Looper.getMainLooper())
        Thread.sleep(7_000) // libVLC's time and the wall clock run on together
        looper.idleFor(Duration.ofSeconds(13)) // the first delay check
        player.findViewById<View>(ViewIds2.pauseButton).performClick()
        val paused = getField<Media>(vlc, "media")
        player.findViewById<View>(ViewIds2.fullscreenButton).performClick()
        val media = AppCloud.awaitTrue { getField<Media?>(vlc, "media")?.takeIf { it !== paused && player.isStreamingLive } }
        looper.idleFor(Duration.ofSeconds(13)) // the next delay check
        Thread.sleep(500)
        looper.idle()
        assertTrue("no new stream", getField<Media>(vlc, "media") === media)
    }

    /**
     * An offline camera's live: the player is left for a moment while it retries loading, and comes
     * back on the day its timeline showed.
     */
    @Test
    fun offlineLiveLeftWhileLoadingComesBackOnItsDay() {
        AppCloud.signIn()
        val screen = PlayerTestScreen.launch(RuntimeEnvironment.getApplication(), "srvoffice03:1")
        val state = { getField<Int>(screen.get(), "playerState") }
        AppCloud.awaitTrue { state().takeIf { it == 7 } } // the video surface is up
        AppCloud.awaitTrue { state().takeIf { it == 0 } } // loading is retried
        val timeline = screen.get().findViewById<Timeline>(ViewIds2.timeline)
        val day = timeline.selectedDayIndex
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        screen.restart().resume()
        assertEquals(day, timeline.selectedDayIndex)
    }

    /** Automatic picked in the player's quality list (after High) is saved as automatic (mode 3), not as the quality it gives now. */
    @Test
    fun automaticQualityPickedIsSaved() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        VideoQualitySetting.saveQuality(2, app)
        val player = PlayerTestScreen.openLive(app, "srvhome01:1")
        pickQuality(player) { it.count - 1 }
        assertEquals(3, VideoQualitySetting.getSavedQuality(player))
    }

    /** A quality picked in the player's list by its word is the one saved: Low is mode 0. */
    @Test
    fun qualityPickedByItsWordIsSaved() {
        AppCloud.signIn()
        val player = PlayerTestScreen.openLive(RuntimeEnvironment.getApplication(), "srvhome01:1")
        pickQuality(player) { list -> (0 until list.count).first { list.getItemAtPosition(it) == "Low" } }
        assertEquals(0, VideoQualitySetting.getSavedQuality(player))
    }

    /** Opened at an archive time, the player takes a tap on the video: it shows the controls over the video. */
    @Test
    fun tapOnVideoOpenedInArchiveShowsTheControls() {
        AppCloud.signIn()
        val at = (System.currentTimeMillis() - 50 * 3600_000L) / 1000 * 1000
        val player = PlayerTestScreen.launch(RuntimeEnvironment.getApplication(), "srvhome01:1", at).get()
        AppCloud.awaitTrue { getField<player.MediaPlayer2>(player, "player").isPlaying.takeIf { it && !player.isLiveMode } }
        val controls = player.findViewById<View>(ViewIds2.controlsLayout)
        assertFalse(controls.isShown)
        val video = player.findViewById<View>(ViewIds2.vlcLayout)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) video.dispatchTouchEvent(MotionEvent.obtain(t, t, action, video.width / 4f, video.height / 4f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("a tap on the video shows the controls", controls.isShown)
    }

    /** A camera taken off the account while the player was left closes the player when it comes back (roster polling). */
    @Test
    fun cameraRemovedWhileLeftClosesThePlayer() {
        AppCloud.signIn()
        val screen = PlayerTestScreen.launch(RuntimeEnvironment.getApplication(), "srvgarage02:1")
        screen.pause().stop()
        val servers = getField<JsonArray>(server.store(), "servers")
        val cameras = servers.map { it.asJsonObject }.first { it["id"].asString == "srvgarage02" }["cameras"].asJsonArray
        cameras.remove(cameras.first { it.asJsonObject["id"].asString == "srvgarage02:1" })
        screen.restart().resume()
        AppCloud.awaitTrue { screen.get().isFinishing.takeIf { it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // what it has queued runs on while it closes
    }

    /** Opens the player's quality list and picks the entry at the position [position] gives for the list. */
    private fun pickQuality(player: PlayerController, position: (ListView) -> Int) {
        player.findViewById<View>(ViewIds2.qualityButton).performClick()
        val list = ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<ListView>().first()
        list.performItemClick(null, position(list), 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}
