package com.zentarix.client.ui.player

import android.app.Application
import com.zentarix.client.AppCloud
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the player for [cameraId] as the cameras list does (PlayerLaunchBuilder) once the cameras are loaded. */
object PlayerTestScreen {
    fun open(app: Application, cameraId: String): PlayerController = launch(app, cameraId).get()

    /** [open] (at archive [time] if given), keeping the screen's lifecycle controller (to pause, stop and restart it). */
    fun launch(app: Application, cameraId: String, time: Long? = null): ActivityController<PlayerController> {
        val koin = GlobalContext.get()
        val cameras = koin.get<CamerasProvider>()
        cameras.refreshServers()
        AppCloud.awaitTrue { cameras.cameraMap[cameraId] }
        check(PlayerLaunchBuilder("CamerasFragment", cameras, koin.get()).withCamera(cameraId).apply { time?.let { time(it) } }.launch(app))
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PlayerController::class.java, intent).setup()
    }

    /** [open], then waits until the player shows live video (STATE_PLAYER_PLAY / SHOWS_VIDEO). */
    fun openLive(app: Application, cameraId: String): PlayerController {
        val player = open(app, cameraId)
        AppCloud.awaitTrue { player.isStreamingLive.takeIf { it } }
        return player
    }

}
