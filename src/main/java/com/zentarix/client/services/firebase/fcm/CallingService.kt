/*
 * A foreground service that rings for a doorbell call. onStartCommand turns the cloud message map
 * in the intent into an event and looks up the camera by host and port. It posts an insistent
 * ringtone notification with open and cancel actions and goes foreground. For a known camera it
 * wakes the screen and starts a 30-second timer; when the timer finishes, a plain doorbell
 * notification replaces the ring and the service stops. A FINISH_CALL intent or a call to handle
 * stops it, and onDestroy cancels the timer, removes the foreground notification and lowers the
 * call notification count.
 */
package com.zentarix.client.services.firebase.fcm

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.CountDownTimer
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.camera.CameraId
import com.zentarix.client.R
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.utility.UtilityHelper
import com.zentarix.sdk.network.data.v4.camera.Camera
import notifications2.CameraEventNotifier
import org.koin.android.ext.android.inject
import cache.PreviewCache

class CallingService : Service() {

    private val imageLoader: PreviewCache by inject()

    private val notificationHelper: CameraEventNotifier by inject()

    private val cameraMapRepository: CameraRepository by inject()

    /**
     * Set only when a start carries a preview tag; a later start without a tag keeps the earlier
     * bitmap. The timer's fallback notification reuses it.
     */
    private var largePreview: Bitmap? = null

    /**
     * event and cameraTag are set on every start except FINISH_CALL; camera is set only for a
     * known camera, before the timer that reads it is started.
     */
    private lateinit var event: CameraEvent

    private lateinit var camera: Camera
    private lateinit var cameraTag: String
    private var countDownTimer: CountDownTimer? = null

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, each call updates the one shared pending intent
     * to route to the current event.
     */
    @SuppressLint("InlinedApi")
    private fun createEventPendingIntent() =
        PendingIntent.getActivity(
            this,
            0,
            RouteController.createRouteIntent(this, event),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * The cancel action sends FINISH_CALL back to this service, and onStartCommand then stops it.
     */
    @SuppressLint("InlinedApi")
    private fun createFinishCallIntent() =
        PendingIntent.getService(
            this, 0, Intent(this, CallingService::class.java).setAction(FINISH_CALL_ACTION),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * Cancelling first means a repeated start never leaves two timers running. After 30000 ms the
     * unused 1000 ms ticks give way to onFinish.
     */
    private fun startCallTimer() {
        cancelCallTimer()
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Read before stopSelf, so the count still includes this call; onDestroy lowers it
                // afterwards.
                val count = notificationHelper.getNotificationsCount(CALL_EVENT_NOTIFICATION_ID)
                FcmUtils.showDoorbellNotification(
                    this@CallingService,
                    event,
                    camera.name,
                    largePreview,
                    System.currentTimeMillis(),
                    count
                )
                stopSelf()
            }
        }.start()
    }

    private fun cancelCallTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Only when the screen is off: the wake lock turns it on and releases itself after 5000 ms,
     * and ON_AFTER_RELEASE keeps the screen on briefly after that.
     */
    private fun acquireWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isInteractive) {
            powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.FULL_WAKE_LOCK
                        or PowerManager.ON_AFTER_RELEASE,
                CallingService::class.java.simpleName
            ).acquire(5000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * A broadcast to CallingBroadcastReceiver while the call rings: FINISH_CALL ends the call,
     * any other action opens the ringing camera's event route when the camera is still known.
     */
    fun handle(intent: Intent, cameraRepository: CameraRepository, utilityHelper: UtilityHelper) {
        // The isInitialized check covers a broadcast that arrives before any event was parsed. The
        // route opens only if cameraTag is still in the camera map.
        if (intent.action != FINISH_CALL_ACTION && ::event.isInitialized &&
            cameraRepository.cameraMap[cameraTag] != null
        ) {
            startActivity(
                RouteController.createRouteIntent(this, event).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        // Every broadcast ends the ring, whether or not the route was opened.
        stopSelf()
    }

    override fun onDestroy() {
        // The instance is cleared only if it is still this service, so a newer service is not
        // cleared by an older one being destroyed.
        if (instance === this) instance = null
        cancelCallTimer()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        notificationHelper.addNotificationsCount(CALL_EVENT_NOTIFICATION_ID, -1)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.action == FINISH_CALL_ACTION) {
            stopSelf()
            return START_NOT_STICKY
        }

        @Suppress("UNCHECKED_CAST")
        val map = intent.getSerializableExtra("CLOUD_MESSAGE") as Map<String, String>

        event = FcmUtils.parseEvent(map)
        // The host-and-port tag is the key of cameraMap; the second part of each pair found there
        // is the Camera.
        cameraTag = CameraId.format(event.host, event.port)
        val cameraServerPair = cameraMapRepository.cameraMap[cameraTag]

        val imagePreviewTag = intent.getStringExtra("NOTIFICATION_LARGE_PREVIEW_TAG")
        if (imagePreviewTag != null) {
            largePreview = imageLoader.getPreview(imagePreviewTag, forceLoad = true)
        }

        val eventPendingIntent = createEventPendingIntent()

        val title = getString(R.string.cloud_notification_event)
        val triggerTime = System.currentTimeMillis()
        val text = getString(R.string.event_doorbell_rings)
        val cameraName =
            cameraServerPair?.second?.name ?: getString(R.string.event_doorbell)
        val builder = FcmUtils.createEventBuilder(
            this,
            title,
            triggerTime,
            text,
            cameraName,
            largePreview,
            notificationHelper.getNotificationsCount(CALL_EVENT_NOTIFICATION_ID),
            eventPendingIntent
        )
        builder.addAction(0, getString(R.string.notification_open), eventPendingIntent)
        builder.addAction(
            0,
            getString(R.string.notification_cancel),
            createFinishCallIntent()
        )
        // The notification is neither ongoing nor auto-cancelled, so only the actions or stopping
        // the service remove it.
        builder.setOngoing(false)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setCategory(NotificationCompat.CATEGORY_CALL)
        builder.setAutoCancel(false)
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        val notification = builder.build()
        // This assignment replaces every flag the builder set with FLAG_INSISTENT alone, so the
        // ringtone keeps repeating.
        notification.flags = Notification.FLAG_INSISTENT
        // Going foreground comes before the camera check, so every non-finish start reaches
        // startForeground, even one that stops right after.
        startForeground(LONG_EVENT_NOTIFICATION_ID, notification)

        // For an unknown camera, onDestroy removes the notification that was just shown, and no
        // timer or wake lock is started.
        if (cameraServerPair == null) {
            // Unknown camera.
            stopSelf()
            return START_NOT_STICKY
        }

        camera = cameraServerPair.second
        acquireWakeLock()
        startCallTimer()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = null

    companion object {
        const val FINISH_CALL_ACTION = "FINISH_CALL"

        // The service while it runs (onCreate to onDestroy), for CallingBroadcastReceiver.
        private var instance: CallingService? = null

        @JvmStatic
        fun getInstance(): CallingService? = instance
        private const val CALL_EVENT_NOTIFICATION_ID = 11
        private const val LONG_EVENT_NOTIFICATION_ID = 100
    }
}
