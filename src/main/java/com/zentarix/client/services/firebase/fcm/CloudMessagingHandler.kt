/*
 * Turns incoming Firebase push messages into app behaviour. Face-recognition payloads are stored
 * in a local database, and type -900 clears every notification. Doorbell events (type 11) go
 * either to a foreground CallingService or to a doorbell notification, and all other events become
 * ordinary notifications. handleCloudMessage is the single entry point: it launches a global
 * coroutine, checks for an access token and for muted alerts, and loads an optional preview within
 * 5 seconds. It then bumps the per-type counter in CameraEventNotifier and dispatches. Sound is
 * throttled through the last-notification time kept in UserDataCache, and channels are created on
 * demand from Android O.
 */
package com.zentarix.client.services.firebase.fcm

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavDeepLinkBuilder
import app.api.UserRepository
import tracking.FcmEventsTracker
import app.camera.CameraId
import cache.PreviewCache
import colors.StatusBarColors
import events.EventBus
import events.FcmEventType
import events.FcmSubscriptionEvent
import app.ext.hasPermission
import logging.Logger
import sounds.NotificationSounds
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.AlertMuteController
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.facerecognition.notification.data.extractJalnoTro
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import com.zentarix.client.utility.loadBitmap
import notifications2.CameraEventNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Collaborators arrive through the constructor, while the event bus and logger are resolved lazily
 * from Koin on first access.
 */
class CloudMessagingHandler(
    private val applicationContext: Context,
    private val notificationsController: CameraEventNotifier,
    private val fcmEventsTracker: FcmEventsTracker,
    private val bitmapCache: PreviewCache,
    private val appUserRepository: UserRepository,
    private val userDataCache: UserDataCache,
    private val jalnoTroDatabase: JalnoTroDatabase,
) : KoinComponent {

    /**
     * Receives a PUSH_RECEIVED analytics event for face, doorbell and default pushes, each with
     * its own label.
     */
    private val analyticsTracker by inject<EventBus>()
    private val notificationLogger by inject<Logger>()

    @SuppressLint("InlinedApi")
    private fun buildPendingIntent(intent: Intent): PendingIntent {
        intent.action = "needToSetSomeAction"
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target activity forward and
        // drops activities above it, instead of stacking a new copy on every tap.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 plus FLAG_IMMUTABLE means the system matches any existing filter-equal
        // PendingIntent and hands it back without replacing its extras.
        return PendingIntent.getActivity(
            applicationContext, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Gathers the title and text, picks the tap action and makes sure a channel exists. It then
     * hands everything to FcmUtils.createEventBuilder. Below Android O, where channels do not
     * exist, it also sets the sound and light defaults itself.
     */
    private fun buildNotification(
        event: CameraEvent,
        preview: Bitmap?,
        needToPlaySound: Boolean
    ): Notification {
        notificationLogger.log("FCM Notifications: Generation new notification")
        val title = FcmUtils.getNotificationTitle(applicationContext, event)
        val message = notificationsController.formatEventMessage(applicationContext, event)

        // Types 14 to 16 open through RouteController; 22 and all others open the events tab of
        // MainActivity's graph.
        val intent = when (event.type) {
            14,
            15,
            16 -> buildPendingIntent(RouteController.createRouteIntent(applicationContext, event))
            22 -> NavDeepLinkBuilder(applicationContext)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.xml.nav_main)
                .setDestination(R.id.badgeItem)
                .createPendingIntent()
            else -> NavDeepLinkBuilder(applicationContext)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.xml.nav_main)
                .setDestination(R.id.badgeItem)
                .createPendingIntent()
        }

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationChannelId = ensureNotificationChannel(event, notificationManager, needToPlaySound)

        // The caller has already incremented this counter in handleCloudMessage, so the value
        // passed on already includes the event being shown.
        val notificationIdCounter = notificationsController.getNotificationsCount(event.type)
        val notificationBuilder = FcmUtils.createEventBuilder(
            applicationContext,
            notificationChannelId,
            event.time,
            title,
            message,
            preview,
            notificationIdCounter,
            intent
        )

        // Three outcomes on older devices. Muted gives lights only. A per-type sound uri is set
        // explicitly, with lights. With no uri, DEFAULT_SOUND and DEFAULT_LIGHTS are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Without a custom sound uri the system default sound is used
            val defaults =
                if (!needToPlaySound) {
                    NotificationCompat.DEFAULT_LIGHTS
                } else {
                    val notificationSound = NotificationSounds.getSoundUri(applicationContext, event.type)
                    if (notificationSound != null) {
                        notificationBuilder.setSound(Uri.parse(notificationSound))
                        NotificationCompat.DEFAULT_LIGHTS
                    } else {
                        NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS
                    }
                }
            notificationBuilder.setDefaults(defaults)
        }

        notificationLogger.log("FCM Notifications: push notification builded successfully")
        return notificationBuilder.build()
    }

    /**
     * Decides whether a doorbell ring is shown as a full call-style foreground service or as a
     * regular doorbell notification.
     */
    private fun dispatchPushNotification(
        pushMessage: RemoteMessage,
        event: CameraEvent,
        largePreview: Bitmap?,
    ) {
        // All three conditions are required. A high-priority ring one minute old while the phone
        // is idle starts CallingService. The same ring during a call, or four minutes old, falls
        // back to the doorbell notification.
        val doShowAsForegroundService =
            !event.isObsolete && !isInCall() && pushMessage.priority == RemoteMessage.PRIORITY_HIGH
        val callingIntent = Intent(applicationContext, CallingService::class.java)
        // чистим предыдущий кейс
        applicationContext.stopService(callingIntent)
        if (!doShowAsForegroundService) {
            // The doorbell notification takes its id from the type-11 counter, which
            // handleCloudMessage incremented just before this call.
            val notificationId = notificationsController.getNotificationsCount(11)
            FcmUtils.showDoorbellNotification(
                applicationContext,
                event,
                FcmUtils.getTag(event).eventObjectName,
                largePreview,
                System.currentTimeMillis(),
                notificationId
            )
        } else {
            // The preview is parked in the cache under a host/port key and only the key goes into
            // the intent, so the bitmap itself never travels through intent extras.
            val notificationPreviewTag = CameraId.format(event.host, event.port) + "-notification_large"
            bitmapCache.put(notificationPreviewTag, true, largePreview)
            // Message data is copied into a HashMap so it can be stored as a Serializable extra.
            callingIntent.putExtra("CLOUD_MESSAGE", HashMap(pushMessage.data))
            callingIntent.putExtra(
                "NOTIFICATION_LARGE_PREVIEW_TAG",
                notificationPreviewTag
            )
            // From Android O a service started this way must call startForeground soon after,
            // which falls to CallingService.
            ContextCompat.startForegroundService(applicationContext, callingIntent)
        }
    }

    /**
     * Handles every non-doorbell event. The message is marked handled before the notification is
     * posted, and posting happens on the IO dispatcher.
     */
    private suspend fun handlePushMessage(
        event: CameraEvent,
        largePreview: Bitmap?,
        pushMessageId: String
    ) {
        notificationLogger.log("FCM Notifications: handling push notification...")
        // canNotifyNow also updates the stored timestamp, so it is read exactly once per message
        // and the result is shared by channel choice and pre-O defaults.
        val needToPlaySound = canNotifyNow()
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = buildNotification(event, largePreview, needToPlaySound)
        notificationLogger.log("FCM Notifications:notification = $notification")

        fcmEventsTracker.markHandled(pushMessageId)

        withContext(Dispatchers.IO) {
            notificationLogger.log("FCM Notifications: displaying!")
            // The event type doubles as the notification id, so a newer event of the same type
            // replaces the earlier one rather than adding another entry.
            notificationManager.notify(event.type, notification)
        }
    }

    /**
     * Without READ_PHONE_STATE, or without a TelephonyManager, this reports false, so the phone is
     * treated as not in a call. Both OFFHOOK and RINGING count as in a call.
     */
    private fun isInCall(): Boolean {
        var phoneState = false
        if (applicationContext.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            val manager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                ?: return false
            val callState = manager.callState
            when (callState) {
                TelephonyManager.CALL_STATE_IDLE -> {
                }
                TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING -> {
                    phoneState = true
                }
            }
        }
        return phoneState
    }

    /**
     * Allows sound at most once per 60 seconds. Zero means no notification has been recorded yet.
     * With the last one at 1,000,000 ms and now at 1,045,000, the gap of 45,000 is under 60,000,
     * so the result is false and the timestamp is kept. At 1,060,000 the result is true and the
     * timestamp moves forward.
     */
    private fun canNotifyNow(): Boolean {
        val lastNotificationDate = userDataCache.lastNotificationTime
        val currentTime = System.currentTimeMillis()
        return if (lastNotificationDate == 0L || currentTime - lastNotificationDate >= 60 * 1000) {
            userDataCache.updateLastNotificationTime()
            true
        } else false
    }

    /**
     * Checks run in order: access token, then alert mute, then content. The first two record an
     * ignore reason with the tracker, while the content check rejects silently.
     */
    private fun isEventAllowed(event: CameraEvent, pushMessageId: String): Boolean {
        val zentarixNetworkSdk = createZentarixNetworkSdk()

        if (!zentarixNetworkSdk.hasAccessToken()) {
            notificationLogger.log("FCM Notifications: Received message, ignored: user is ot logged in")
            fcmEventsTracker.trackIgnored(pushMessageId, "access token not found")
            return false
        }

        val currentUser = appUserRepository.api5User
        if (AlertMuteController.isAlertMuted(currentUser)) {
            notificationLogger.log("FCM Notifications: DND is enabled, push notification ignored")
            fcmEventsTracker.trackIgnored(pushMessageId, "DnD enabled")
            return false
        }

        // Only type -1 needs its own text. For example, type -1 with a title but a null
        // description is rejected, while any other type passes regardless of title or description.
        return !(event.type == -1
                && (event.title == null || event.description == null))

    }

    /**
     * Sound-enabled events use the channel mapped to their type, and muted ones use the no-sound
     * channel. If that channel is not registered, the basic channel is fetched or built, given the
     * notification light colour and registered. The id returned is still the one picked first, and
     * below O it is null.
     */
    private fun ensureNotificationChannel(
        event: CameraEvent,
        notificationManager: NotificationManager,
        needToPlaySound: Boolean
    ): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannelId: String
            notificationChannelId = if (needToPlaySound) {
                val notificationChannelIdId = OldNotificationChannelManager.getChannelIdForType(event.type)
                applicationContext.getString(notificationChannelIdId)
            } else {
                applicationContext.getString(R.string.no_sound_notification_channel_id)
            }

            val channel = notificationManager.getNotificationChannel(notificationChannelId)
            if (channel == null) {
                var notificationChannel =
                    notificationManager.getNotificationChannel(
                        applicationContext.getString(R.string.basic_notification_channel_id)
                    )
                if (notificationChannel == null) {
                    notificationChannel =
                        NotificationChannel(
                            applicationContext.getString(R.string.basic_notification_channel_id),
                            applicationContext.getString(R.string.basic_notification_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                }
                notificationChannel.lightColor =
                    StatusBarColors.resolveColor(
                        applicationContext,
                        R.color.notification_light,
                        CloudMessagingHandler::class.java.simpleName
                    )
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationChannelId
        } else {
            null
        }

    /**
     * Always returns true at once. All processing happens later on GlobalScope with the Default
     * dispatcher, so the return value says nothing about whether the message was shown, filtered
     * or failed.
     */
    fun handleCloudMessage(msg: RemoteMessage): Boolean {
        notificationLogger.log("FCM Notifications: start handling push notification " + msg.data)
        GlobalScope.launch(Dispatchers.Default) {
            // Face-recognition messages skip the token, mute and throttle checks entirely. They
            // are only parsed and handed to the database.
            if (msg.data["type"] == "face-recognized") {
                analyticsTracker.post(
                    FcmSubscriptionEvent(
                        FcmEventType.PUSH_RECEIVED,
                        true,
                        "Face"
                    )
                )
                notificationLogger.log("FCM Notifications: push notification type is Face")
                val notification = extractJalnoTro(msg)
                jalnoTroDatabase.onNewJalnoTroReceived(notification)
                return@launch
            }
            notificationLogger.log("FCM Notifications: push notification type is General")

            val pushMessageData = msg.data
            val pushEvent = FcmUtils.parseEvent(pushMessageData)
            notificationLogger.log("FCM Notifications: parsed event type - ${pushEvent.type}")
            val pushMessageId = msg.messageId!!

            if (!isEventAllowed(pushEvent, pushMessageId)) {
                notificationLogger.log("ignoring push event $msg")

                return@launch
            }

            // -900 is a control message with no notification of its own. It sits after
            // isEventAllowed, so it is ignored when the user is logged out or alerts are muted.
            if (pushEvent.type == -900) {
                clearNotifications()
                notificationLogger.log("FCM Notifications: notifications cleared")
                return@launch
            }

            var largePreview: Bitmap? = null
            val previewUrl = pushEvent.imageUrl
            if (!previewUrl.isNullOrEmpty()) {
                // A preview that takes longer than 5000 ms leaves largePreview null, and the
                // notification is built without an image instead of waiting longer.
                largePreview = withTimeoutOrNull(5000) {
                    val imageUrl = "https://" + pushEvent.imageUrl.removePrefix("https://")
                    applicationContext.loadBitmap(imageUrl)
                }
            }

            if (largePreview == null) {
                notificationLogger.log("FCM Notifications: push has no preview")
            }
            // Incremented before either branch runs, so notification ids and counts read
            // afterwards include this event.
            notificationsController.addNotificationsCount(pushEvent.type, 1)
            if (pushEvent.type == 11) {
                analyticsTracker.post(
                    FcmSubscriptionEvent(
                        FcmEventType.PUSH_RECEIVED,
                        true,
                        "Push received: doorbell"
                    )
                )
                dispatchPushNotification(msg, pushEvent, largePreview)
            } else {
                analyticsTracker.post(
                    FcmSubscriptionEvent(
                        FcmEventType.PUSH_RECEIVED,
                        true,
                        "Push received: Default push notification"
                    )
                )
                handlePushMessage(pushEvent, largePreview, msg.messageId!!)
            }
        }
        return true
    }

    private fun clearNotifications() {
        notificationsController.cancelAllNotifications()
    }

    /**
     * Times are in milliseconds, and a zero or negative time is never obsolete. With time equal to
     * now minus 200,000, adding 180,000 still falls short of now, so the event counts as obsolete.
     */
    private val CameraEvent.isObsolete: Boolean
        get() = (time > 0 && time + 3 * 60 * 1000 < System.currentTimeMillis())

    companion object
}
