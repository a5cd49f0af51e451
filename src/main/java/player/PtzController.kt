package player

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.PtzMoveDirection
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference

/**
 * Sends pan, tilt and zoom commands for one camera. Each call first passes a text command to the
 * player, then requests the camera move through the network SDK. The player is held only weakly,
 * so each use goes through get() and is skipped once the player is gone. The player's PTZ handling
 * is stopped before the request is queued and started again when the request completes, whatever
 * the outcome.
 */
class PtzController(private val cameraContext: CameraContext, player: PlayerController) :
    KoinComponent {

    companion object

    private val logger by inject<Logger>()
    private val playerRef: WeakReference<PlayerController>

    init {
        playerRef = WeakReference<PlayerController>(player)
    }

    fun moveDown() = sendPtzCommand(PtzMoveDirection.DOWN)

    fun moveLeft() = sendPtzCommand(PtzMoveDirection.LEFT)

    fun moveRight() = sendPtzCommand(PtzMoveDirection.RIGHT)

    fun moveUp() = sendPtzCommand(PtzMoveDirection.UP)

    fun moveHome() = sendPtzCommand(PtzMoveDirection.HOME)

    /**
     * Zoom steps are relative: +50 zooms in and -50 zooms out, each sent with no direction.
     */
    fun zoomIn() = sendPtzCommand(50)

    fun zoomOut() = sendPtzCommand(-50)

    private fun sendPtzCommand(
        zoom: Int,
    ) {
        sendPtzCommand("zoom $zoom", zoom, null)
    }

    private fun sendPtzCommand(direction: PtzMoveDirection) {
        sendPtzCommand("move $direction", null, direction)
    }

    /**
     * The overloads above set either zoom or direction; a null zoom is sent as 0.
     */
    private fun sendPtzCommand(
        ptzCommand: String,
        zoom: Int?,
        direction: PtzMoveDirection?,
    ) {
        val playerController = playerRef.get()
        // The player's text command goes out before the service check, so it is sent even when the
        // network request below is skipped.
        playerController?.sendCommand(ptzCommand)
        // The SDK is created on every command. A null api5Service logs through the player's
        // logger, shows the player's toast and stops there.
        val api5Service = createZentarixNetworkSdk().api5Service
        if (api5Service == null) {
            playerRef.get()?.logger?.error("Failed to execute PTZ command. Api5 service is null")
            playerRef.get()?.showToast()
            return
        }
        val call = api5Service.moveCamera(cameraContext.cameraId, zoom ?: 0, direction)
        val listener = object : CallStatusListener<Void> {
            override fun onChanged(
                call: NetworkCall<Void>?,
                status: CallStatusListener.CallStatus,
                data: Void?,
                error: NetworkError?
            ) {
                // Statuses that are not yet completed are ignored; only a finished call is
                // handled.
                if (!status.isCompleted) return

                // Any completed status other than SUCCEEDED counts as a failure and shows the
                // player's toast.
                if (status != CallStatusListener.CallStatus.SUCCEEDED) {
                    playerRef.get()?.showToast()
                    logger.debug(String.format("PTZ command failed"))
                } else {
                    logger.debug(
                        String.format(
                            "PTZ command finished successfully: move direction = %s, relative zoom = %d",
                            direction,
                            zoom
                        )
                    )
                }
                playerRef.get()?.startPtz()
            }
        }
        playerRef.get()?.stopPtz()
        call.enqueue(listener)
    }
}
