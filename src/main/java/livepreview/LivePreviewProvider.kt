/*
 * Polls one live preview picture per camera in a chain, so only one request per camera is ever in
 * flight. The running map marks which cameras are active and holds each one's current call. start
 * adds a camera, and request sends the next call after each result. stop removes the camera, which
 * ends the chain.
 */
package livepreview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import app.camera.CameraId
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import okhttp3.ResponseBody

/** Hears the live preview of one camera: started, each new picture, an error, stopped. */
interface LivePreviewListener {
    fun onStarted(cameraId: CameraId)
    fun onStopped(cameraId: CameraId)
    fun onPreview(cameraId: CameraId, preview: Bitmap)
    fun onError(cameraId: CameraId, error: NetworkError)
}

/**
 * Keeps fetching a camera's live preview picture, one request after the other, until it is stopped,
 * and hands each decoded picture (scaled by the given factor) to the listener.
 */
class LivePreviewProvider(private val zentarixSdk: ZentarixNetworkSdk, private val logger: Logger) {
    private val handler = Handler(Looper.getMainLooper())
    private val running = HashMap<CameraId, NetworkCall<ResponseBody>?>()
    private val listeners = HashMap<CameraId, LivePreviewListener>()

    fun start(camera: CameraId, scale: Float, quality: ImageQuality, listener: LivePreviewListener) {
        // A second start for a camera that is already running does nothing, so the first listener,
        // scale and quality stay in effect.
        if (running.containsKey(camera)) return
        // A null entry marks the camera as running before any call exists, so the containsKey
        // check in request passes.
        running[camera] = null
        listeners[camera] = listener
        listener.onStarted(camera)
        request(camera, scale, quality, listener)
    }

    private fun request(camera: CameraId, scale: Float, quality: ImageQuality, listener: LivePreviewListener) {
        if (!running.containsKey(camera)) return
        // Without an API service the chain ends here, but the camera stays in running. A later
        // start is then ignored until stop is called.
        val api = zentarixSdk.api5Service ?: return
        val call = api.getLivePreview(camera.toString(), quality.value)
        running[camera] = call
        // Held for the identity checks below. Suppose the camera is stopped, or stopped and
        // started again. The map then holds null or a newer call, so the delayed retry from the
        // old chain does nothing and only the newest chain keeps polling.
        val pending = call
        call.enqueue(object : CallStatusListener<ResponseBody> {
            override fun onChanged(call: NetworkCall<ResponseBody>?, status: CallStatus, data: ResponseBody?, error: NetworkError?) {
                // A result that arrives after stop is dropped.
                if (!running.containsKey(camera)) return
                when (status) {
                    CallStatus.SUCCEEDED -> {
                        // A body that does not decode gives null. No picture is delivered, but
                        // polling still goes on.
                        val bitmap = data?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                        if (bitmap != null) {
                            // At scale 0.5, a 640x480 picture becomes 320x240. The floor of 1
                            // keeps a very small scale from asking createScaledBitmap for a zero
                            // size, which it rejects.
                            val scaled = if (scale == 1.0f) bitmap else Bitmap.createScaledBitmap(
                                bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
                            )
                            listener.onPreview(camera, scaled)
                        }
                        handler.postDelayed({ if (running[camera] === pending) request(camera, scale, quality, listener) }, REFRESH_MS)
                    }
                    CallStatus.FAILED -> {
                        logger.debug("Live preview failed for $camera")
                        error?.let { listener.onError(camera, it) }
                        // Failures are retried on the same one-second delay, whether or not an
                        // error object came with them.
                        handler.postDelayed({ if (running[camera] === pending) request(camera, scale, quality, listener) }, REFRESH_MS)
                    }
                    else -> Unit
                }
            }
        })
    }

    fun stop(camera: CameraId) {
        if (!running.containsKey(camera)) return
        // The call is null when the camera was marked running but no request was sent yet, so
        // there is nothing to cancel.
        running.remove(camera)?.cancel()
        listeners.remove(camera)?.onStopped(camera)
    }

    fun stopAll() {
        // Iterates over a copy, because stop removes entries from the map during the loop.
        running.keys.toList().forEach { stop(it) }
    }

    private companion object {
        /**
         * The delay is counted from each result, so each cycle takes one second plus the time the
         * request takes.
         */
        const val REFRESH_MS = 1000L
    }
}
