/*
 * Every EventListener callback this activity receives is passed unchanged to one
 * CameraActionHandler, which gets openEvent as its way to open an event. The handler is built on
 * first use, not at construction, because it needs the activity's content view and lifecycle
 * scope, which exist only once the activity is set up. Subclasses supply the abstract hooks.
 */
package com.zentarix.client.ui

import androidx.lifecycle.lifecycleScope
import app.camera.media.CameraActionHandler
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.utility.CameraEventMessages
import com.zentarix.client.widget.EventListener
import com.zentarix.sdk.network.data.v4.camera.Camera
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent

/**
 * An activity whose event lists play, save and share event clips: the lists' event actions go to
 * a CameraActionHandler over this activity, and opening an event starts the player at its time.
 * Subclasses say which incoming events they show and how.
 */
abstract class BaseClipController : BaseActivity(), EventListener {

    companion object : KoinComponent

    /**
     * Lazy so that findViewById runs only after the content view exists; lifecycleScope ties the
     * handler's coroutines to this activity's lifecycle.
     */
    private val actions: CameraActionHandler by lazy {
        CameraActionHandler(
            this,
            ::openEvent,
            cameraContextFactory,
            cameraRepository,
            get<CameraEventMessages>(),
            findViewById(android.R.id.content),
            null,
            lifecycleScope,
        )
    }

    abstract fun onEventReceived(event: CameraEvent)

    abstract fun shouldShowEvent(cameraId: String, eventType: Int): Boolean

    abstract fun onCameraUpdated(camera: Camera, uiUpdater: Runnable)

    abstract fun getNotificationsWrapperId(): Int

    private fun openEvent(event: CameraEvent) {
        // Tags the launch with the concrete subclass's name and points the player at the event's
        // server host and port, starting at the event's time.
        PlayerLaunchBuilder(javaClass.simpleName, cameraRepository, cameraContextFactory)
            .forServerCamera(event.host, event.port)
            .time(event.time)
            .launch(this)
    }

    /**
     * Each callback from here down is a one-line forward to the handler and adds no logic of its
     * own.
     */
    override fun onCameraEvent(cameraEvent: CameraEvent) = actions.onCameraEvent(cameraEvent)

    override fun shouldHandleEvent(cameraId: String, eventType: Int): Boolean =
        actions.shouldHandleEvent(cameraId, eventType)

    override fun onCameraSelected(cameraId: String) = actions.onCameraSelected(cameraId)

    override fun onCameraArchiveTime(cameraId: String, time: Long) = actions.onCameraArchiveTime(cameraId, time)

    override fun onCameraTime(cameraId: String, time: Long) = actions.onCameraTime(cameraId, time)

    override fun onPlaybackTime(cameraId: String, time: Long) = actions.onPlaybackTime(cameraId, time)

    override fun onShareClip(clipUrl: String, time: Long) = actions.onShareClip(clipUrl, time)
}
