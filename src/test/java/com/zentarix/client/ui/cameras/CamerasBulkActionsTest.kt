package com.zentarix.client.ui.cameras

import app.devices.Camera2
import com.zentarix.client.utility.cameras.CameraCommand
import com.zentarix.client.utility.cameras.CameraCommandPresenter
import com.zentarix.client.utility.cameras.CameraCommandView
import com.zentarix.client.utility.cameras.CameraPowerPresenter.CameraActionRequest
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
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
 * Job 11: bulk actions of the camera list. A command over the chosen cameras becomes one request
 * per camera (the unsupported ones are only named), and the list sends them; the cloud stand-in
 * then holds the new power and alert state of every chosen camera and of no other.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CamerasBulkActionsTest {
    private val session = CloudSession()

    private val frontDoor = Camera2(id = "srvhome01:1", name = "Front door")
    private val backyard = Camera2(id = "srvhome01:2", name = "Backyard")
    private val office = Camera2(id = "srvoffice03:1", name = "Office")
    private val chosen = linkedMapOf(frontDoor.id to frontDoor, backyard.id to backyard)

    private var names: List<String> = emptyList()
    private var unsupported: List<String> = emptyList()
    private var requests: List<CameraActionRequest> = emptyList()

    /** Sends the requests as the camera list does once the command is confirmed. */
    private val listView = object : CameraCommandView {
        override fun showCommandResults(
            cameraNames: List<String>,
            unsupportedNames: List<String>,
            requests: List<CameraActionRequest>,
            command: CameraCommand,
        ) {
            names = cameraNames
            unsupported = unsupportedNames
            this@CamerasBulkActionsTest.requests = requests
            requests.forEach { it.call.execute() }
        }

        override fun showUnsupportedCameras(command: CameraCommand, cameras: Collection<Camera2>) {}
        override fun setNotifications(enabled: Boolean, duration: Long, server: Server, camera: Camera, onDone: Runnable?) {}
        override fun setPower(enabled: Boolean, duration: Long, server: Server, camera: Camera, onDone: Runnable?) {}
    }

    private val presenter = CameraCommandPresenter(listView)

    @After
    fun tearDown() = session.close()

    private fun offUntil(id: String) = session.camera(id).get("turned_off_until").asLong
    private fun nowSecs() = System.currentTimeMillis() / 1000

    @Test
    fun bulkPowerOffForEightHoursThenOnAgain() {
        presenter.handleCommand(
            CameraCommand.TimedCommand.TimedPowerCommand(chosen, TimeUnit.HOURS.toMillis(8)),
            listOf(office),
        )
        assertEquals(listOf("Front door", "Backyard"), names)
        assertEquals(listOf("Office"), unsupported)
        assertEquals(listOf(0, 0), requests.map { it.mode })
        for (id in chosen.keys) {
            assertTrue("$id off for eight hours", abs(offUntil(id) - (nowSecs() + 8 * 3600)) < 60)
        }
        // the unsupported camera gets no request
        assertEquals(0L, session.camera(office.id).get("turned_off_until")?.takeIf { !it.isJsonNull }?.asLong ?: 0L)

        presenter.handleCommand(CameraCommand.UntimedCommand.UntimedPowerCommand(chosen), emptyList())
        for (id in chosen.keys) assertEquals(0L, offUntil(id))
    }

    @Test
    fun bulkAlertsOffForTwoHoursThenOnAgain() {
        presenter.handleCommand(
            CameraCommand.TimedCommand.TimedNotificationsCommand(chosen, TimeUnit.HOURS.toMillis(2)),
            emptyList(),
        )
        assertEquals(listOf(1, 1), requests.map { it.mode })
        for (id in chosen.keys) {
            val until = session.notificationSettings(id).get("mute_until").asLong
            assertTrue("$id muted for two hours, was $until", abs(until - (nowSecs() + 2 * 3600)) < 60)
        }

        presenter.handleCommand(CameraCommand.UntimedCommand.UntimedNotificationsCommand(chosen), emptyList())
        for (id in chosen.keys) assertEquals(0L, session.notificationSettings(id).get("mute_until").asLong)
    }
}
