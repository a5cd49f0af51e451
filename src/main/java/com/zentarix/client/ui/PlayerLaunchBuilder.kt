/*
 * Collects options for opening the player screen through chained setters, then start turns them
 * into an Intent for PlayerController. start picks one of three modes in order: a public-camera
 * error, a referrer, or a camera id checked against camerasProvider. Only the camera mode sets the
 * camera context and passes time, range and most flags. The alias methods forward to the main
 * setters, and build returns the same instance.
 */
package com.zentarix.client.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.camera.CameraId
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.sdk.network.data.v4.PublicCameraInfo
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PlayerLaunchBuilder(
    private val caller: String,
    private val camerasProvider: CamerasProvider,
    private val cameraContextHandler: CameraContextManager
) : KoinComponent {

    // Resolved lazily from the component's own scope if it has one, else from the root scope
    private val logger: Logger by inject()

    private var referrer: String? = null
    private var time: Long? = null
    private var range: Long? = null
    private var cameraName: String? = null
    private var serverName: String? = null
    private var serverId: String? = null
    private var cameraId: Int? = null
    private var cameraInfo: PublicCameraInfo? = null
    /**
     * Null means no kForceShowCamerasList extra is written at all.
     */
    private var showCamerasList: Boolean? = null

    private var noAnimation: Boolean = false
    private var forceShowLocked: Boolean = false
    private var fromDoorbell: Boolean = false
    private var highlightedRange: Pair<Long, Long>? = null

    private var publicCameraUrl: String? = null
    private var publicCameraError: Boolean = false
    private var canShowCamerasOnFinish: Boolean = true

    fun forCamera(cameraId: String): PlayerLaunchBuilder {
        // Only the server and camera ids of the parsed result are kept.
        val info = CameraId.parse(cameraId)
        forServerCamera(info.serverId, info.cameraId)
        return this
    }
    fun forServerCamera(serverId: String, cameraId: Int): PlayerLaunchBuilder {
        this.serverId = serverId
        this.cameraId = cameraId
        return this
    }

    fun cameraInfo(value: PublicCameraInfo): PlayerLaunchBuilder {
        cameraInfo = value
        return this
    }

    fun names(serverName: String, cameraName: String): PlayerLaunchBuilder {
        this.serverName = serverName
        this.cameraName = cameraName
        return this
    }

    fun publicUrl(url: String): PlayerLaunchBuilder {
        publicCameraUrl = url
        // Setting a URL also raises the error flag, so start takes the public-camera branch even
        // when a camera was set.
        publicCameraError = true
        return this
    }

    fun start(context: Context): Boolean {
        val intent = Intent(context, PlayerController::class.java)
        intent.putExtra("player-caller", caller)

        if (publicCameraError) {
            intent.putExtra("publicCameraError", true)
            intent.putExtra("publicCameraUrl", publicCameraUrl)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else if (referrer != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("referrer", referrer)
        } else {
            // A missing camera id is formatted as 0.
            val id = CameraId.format(serverId, cameraId ?: 0)

            // Fails only when the id is absent from cameraMap and no cameraInfo was given; nothing
            // is started and false is returned.
            if (camerasProvider.cameraMap[id] == null && cameraInfo == null) {
                logger.log("Player start - FAILED, no such camera, $serverId:$cameraId, caller: '$caller'")
                return false
            }
            // A server id must have been set by forCamera, forServerCamera or an alias before this
            // point.
            cameraContextHandler.setCameraContext(serverId!!, cameraId ?: 0)

            time?.let { intent.putExtra("time", it) }
            range?.let { intent.putExtra("range", it) }
            highlightedRange?.let { intent.putExtra("highlighted_range", it) }

            var flags = 0

            // CLEAR_TOP with SINGLE_TOP is added only when both names are set, so an existing
            // player at the top is reused rather than stacked.
            if (serverName != null && cameraName != null)
                flags = flags or (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

            if (noAnimation)
                flags = flags or Intent.FLAG_ACTIVITY_NO_ANIMATION

            if (context !is Activity)
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK

            intent.addFlags(flags)

            // This writes into the context set above, so it must follow setCameraContext.
            cameraInfo?.let {
                cameraContextHandler.getCameraContext("cameraInfo, $caller")
                    .cameraInfo = it
            }

            // forceShowLocked and fromDoorbell are always written, while kCanShowCamerasOnFinish
            // is written only when it is false.
            intent.putExtra("kForceShowLocked", forceShowLocked)

            if (!canShowCamerasOnFinish) {
                intent.putExtra("kCanShowCamerasOnFinish", false)
            }
            intent.putExtra("kFromDoorbell", fromDoorbell)

            showCamerasList?.let { intent.putExtra("kForceShowCamerasList", it) }
        }

        context.startActivity(intent)
        logger.log("Player started - OK, caller: '$caller'")
        return true
    }

    fun withoutCamerasOnFinish(): PlayerLaunchBuilder {
        canShowCamerasOnFinish = false
        return this
    }

    fun forceShowLocked(force: Boolean): PlayerLaunchBuilder {
        this.forceShowLocked = force
        return this
    }

    fun fromDoorbell(): PlayerLaunchBuilder {
        this.fromDoorbell = true
        return this
    }

    fun highlightRange(from: Long, to: Long): PlayerLaunchBuilder {
        highlightedRange = from to to
        return this
    }

    fun noAnimation(): PlayerLaunchBuilder {
        noAnimation = true
        return this
    }

    /**
     * Calling without range resets any earlier range to null.
     */
    fun time(time: Long, range: Long? = null): PlayerLaunchBuilder {
        this.time = time
        this.range = range
        return this
    }

    // The callers name some options otherwise; these lead to the ones above.

    fun withCamera(cameraId: String): PlayerLaunchBuilder = forCamera(cameraId)

    fun setCameraId(cameraId: String): PlayerLaunchBuilder = forCamera(cameraId)

    fun withCamera(serverId: String, cameraId: Int): PlayerLaunchBuilder = forServerCamera(serverId, cameraId)

    fun forCamera(serverId: String, cameraId: Int): PlayerLaunchBuilder = forServerCamera(serverId, cameraId)

    fun withPublicCameraInfo(value: PublicCameraInfo): PlayerLaunchBuilder = cameraInfo(value)

    fun withErrorUri(url: String): PlayerLaunchBuilder = publicUrl(url)

    /**
     * Like time(time), this clears a previously set range.
     */
    fun setStartTime(time: Long): PlayerLaunchBuilder = time(time)

    fun fromDoorbell(fromDoorbell: Boolean): PlayerLaunchBuilder {
        this.fromDoorbell = fromDoorbell
        return this
    }

    /** Opened by the calling service: the cameras list is shown when the player closes. */
    fun fromCallingService(): PlayerLaunchBuilder {
        showCamerasList = true
        return this
    }

    fun build(): PlayerLaunchBuilder = this

    fun launch(context: Context): Boolean = start(context)

}
