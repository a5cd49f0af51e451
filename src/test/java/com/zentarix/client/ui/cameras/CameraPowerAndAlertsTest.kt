package com.zentarix.client.ui.cameras

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.ViewIds2
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.MultiCallAggregator
import com.zentarix.client.ui.archiverecording.ArchiveRecordingSettingsActivity
import com.zentarix.client.ui.camsettings.CameraScreens
import com.zentarix.client.ui.camsettings.CameraScreens.pick
import com.zentarix.client.widget.SettingsToggleItem
import com.sun.net.httpserver.HttpServer
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * The camera settings screen's power and alerts toggles. Switched off, each asks for how
 * long and the cloud stand-in then holds the camera off, or its alerts muted, until that time (or
 * until switched on again); switched on, the camera is on and its alerts unmuted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CameraPowerAndAlertsTest : AppCloudTest() {
    /** The camera's settings screen as the cameras list opens it (the list has the cameras' alert states loaded). */
    private fun toggle(cameraId: String, toggle: Int): SettingsToggleItem {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraSettingsController::class.java).putExtra("caller", "CameraActionDialogs")
        return CameraScreens.open(CameraSettingsController::class.java, cameraId, intent, loadFirst = false) {
            val alertStates = GlobalContext.get().get<NotificationSettingsStatusInteractor>()
            alertStates.requestUpdate()
            AppCloud.awaitTrue { alertStates.getNotificationsStatus(cameraId) }
            Unit
        }.findViewById<SettingsToggleItem>(toggle).also {
            // shown to a user: laid out with some height, under a title
            assertTrue(it.isShown && it.height > 0 && !it.title.isNullOrBlank())
        }
    }

    private fun hours(n: Int) = RuntimeEnvironment.getApplication().resources.getQuantityString(R.plurals.hours, n, n)
    private val untilTurnedOn get() = RuntimeEnvironment.getApplication().getString(R.string.durationPermanent)
    private fun nowSecs() = System.currentTimeMillis() / 1000

    /** Waits until the stand-in's [read] of the camera gives what [ok] takes, and returns it. */
    private fun awaitCloud(read: () -> Long, ok: (Long) -> Boolean): Long = AppCloud.awaitTrue { read().takeIf(ok) }

    @Test
    fun powerOffForTwoHoursOnAgainThenOffUntilTurnedOn() {
        val power = toggle("srvgarage02:1", ViewIds2.online_mode_toggle)
        val offUntil = {
            CameraScreens.rawCamera("srvgarage02:1")
                .get("turned_off_until").let { if (it.isJsonNull) 0L else it.asLong }
        }
        power.performClick()
        pick(hours(2))
        val until = awaitCloud(offUntil) { it > 0 }
        assertTrue("off for about two hours, was $until", abs(until - (nowSecs() + 7200)) < 60)

        power.performClick()
        awaitCloud(offUntil) { it == 0L }

        // No end time: off until turned on again (the far-future marker).
        power.performClick()
        pick(untilTurnedOn)
        awaitCloud(offUntil) { it > nowSecs() + 365L * 24 * 3600 }
    }

    @Test
    fun alertsMutedForAnHourOnAgainThenMutedUntilTurnedOn() {
        val alerts = toggle("srvhome01:2", ViewIds2.alerts_toggle)
        val muteUntil = {
            JsonParser.parseString(CameraScreens.fetch { it.api5Service!!.getRawNotificationSettings("srvhome01:2", null) }).asJsonObject
                .get("mute_until").asLong
        }
        AppCloud.awaitTrue { alerts.isChecked.takeIf { it } }
        alerts.performClick()
        pick(hours(1))
        val until = awaitCloud(muteUntil) { it > 0 }
        assertTrue("muted for about an hour, was $until", abs(until - (nowSecs() + 3600)) < 60)

        alerts.performClick()
        awaitCloud(muteUntil) { it == 0L }

        // Muted with no end time: until turned on again (-1).
        alerts.performClick()
        pick(untilTurnedOn)
        awaitCloud(muteUntil) { it == -1L }
    }

    /** Muting alerts while the cloud is out of reach ends in a dialog that offers Retry and Close. */
    @Test
    fun failedMuteOffersRetry() {
        val alerts = toggle("srvhome01:1", ViewIds2.alerts_toggle)
        AppCloud.awaitTrue { alerts.isChecked.takeIf { it } }
        server.stop()
        try {
            alerts.performClick()
            pick(hours(1))
            val app = RuntimeEnvironment.getApplication()
            val dialog = AppCloud.awaitTrue { CameraScreens.dialog().takeIf { it.getButton(AlertDialog.BUTTON_POSITIVE)?.text?.toString() == app.getString(R.string.retry) } }
            assertEquals(app.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        } finally {
            server = AppCloud.start()
        }
    }

    /** The archive screen refreshes its camera every 10 s; while the cloud answers with errors, it still waits 10 s between tries. */
    @Test
    fun failedCameraRefreshWaitsItsPeriod() {
        CameraScreens.open(ArchiveRecordingSettingsActivity::class.java, "srvhome01:1")
        server.stop()
        val tries = AtomicInteger()
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", URI(BuildConfig.CLOUD_URL).port), 0)
        failing.createContext("/") {
            if (it.requestURI.path == "/cameras/srvhome01:1") tries.incrementAndGet()
            val body = "{\"code\":\"NOT_FOUND\",\"message\":\"not found\"}".toByteArray()
            it.sendResponseHeaders(404, body.size.toLong()); it.responseBody.use { out -> out.write(body) }
        }
        failing.start()
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            AppCloud.awaitTrue { tries.get().takeIf { it > 0 } }
            // each refresh loop asks once (the screen's first start leaves two), then waits again
            runCatching { AppCloud.awaitTrue(2_000) { tries.get().takeIf { it > 2 } } }
            assertTrue("${tries.get()} tries", tries.get() <= 2)
        } finally {
            failing.stop(0)
            server = AppCloud.start()
        }
    }

    /** Waiting for all of an empty list of calls ends at once, with no results. */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    @Test
    fun awaitingNoCallsEndsAtOnce() {
        val all = GlobalScope.async(Dispatchers.Unconfined) { MultiCallAggregator.awaitAll(emptyList<NetworkCall<Void>>()) }
        AppCloud.awaitTrue(5_000) { all.isCompleted.takeIf { it } }
        assertEquals(emptyList<Void>(), all.getCompleted())
    }
}
