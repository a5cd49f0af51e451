package com.zentarix.client.ui.cameras

import app.devices.Camera2
import com.zentarix.client.utility.cameras.CameraPowerPresenter
import com.zentarix.client.utility.cameras.CameraRequestView
import com.zentarix.client.utility.cameras.awaitNotifications
import com.zentarix.client.utility.cameras.awaitPower
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Job 33: camera power and alerts toggles, and muting for a time, through the presenter the camera
 * list and the settings screen use, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CameraPowerAndAlertsTest {
    private val session = CloudSession()

    private val presenter = CameraPowerPresenter(object : CameraRequestView {
        override fun setNotifications(enabled: Boolean, duration: Long, server: Server, camera: Camera, onDone: Runnable?) {}
        override fun setPower(enabled: Boolean, duration: Long, server: Server, camera: Camera, onDone: Runnable?) {}
    })

    private val garage = Camera2(id = "srvgarage02:1", name = "Garage")

    @After
    fun tearDown() = session.close()

    private fun nowSecs() = System.currentTimeMillis() / 1000

    @Test
    fun powerOffForTwoHoursThenOnAgain() = runBlocking {
        presenter.awaitPower(false, garage, TimeUnit.HOURS.toMillis(2))
        val until = session.camera(garage.id).get("turned_off_until").asLong
        assertTrue("off for about two hours, was $until", abs(until - (nowSecs() + 7200)) < 60)

        presenter.awaitPower(true, garage, 0)
        assertEquals(0L, session.camera(garage.id).get("turned_off_until").asLong)
    }

    @Test
    fun powerOffWithoutDurationStaysOffUntilTurnedOn() = runBlocking {
        presenter.awaitPower(false, garage, 0)
        // no end time: off until turned on again (the far-future marker)
        assertTrue(session.camera(garage.id).get("turned_off_until").asLong > nowSecs() + 365L * 24 * 3600)
    }

    @Test
    fun alertsMutedForAnHourThenUnmuted() = runBlocking {
        presenter.awaitNotifications(false, garage, TimeUnit.HOURS.toMillis(1))
        val until = session.notificationSettings(garage.id).get("mute_until").asLong
        assertTrue("muted for about an hour, was $until", abs(until - (nowSecs() + 3600)) < 60)

        // muting with no duration: until turned on again (-1)
        presenter.awaitNotifications(false, garage, 0)
        assertEquals(-1L, session.notificationSettings(garage.id).get("mute_until").asLong)

        presenter.awaitNotifications(true, garage, 0)
        assertEquals(0L, session.notificationSettings(garage.id).get("mute_until").asLong)
    }
}
