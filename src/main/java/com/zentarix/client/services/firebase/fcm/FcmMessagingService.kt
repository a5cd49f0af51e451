/*
 * Receives Firebase cloud messages for the app. onMessageReceived hands a message to
 * CloudMessagingHandler only after three checks pass: an access token exists, the sender equals
 * the app's gcmSenderId, and the message's user field matches the token's owner id. Each rejection
 * is logged and tracked. Other callbacks post a generic notification for deleted messages,
 * reschedule the subscription on a new token and track send errors.
 */
package com.zentarix.client.services.firebase.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.net.Uri
import androidx.navigation.NavDeepLinkBuilder
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.options
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.kt.maskAllButLast
import logging.Logger
import org.koin.android.ext.android.inject
import sounds.NotificationSounds
import tracking.FcmEventsTracker

class FcmMessagingService : FirebaseMessagingService() {

    private val analytics: FcmEventsTracker by inject()

    private val remoteMessageHandler: CloudMessagingHandler by inject()
    private val logger: Logger by inject()

    override fun onDeletedMessages() {
        val msg = getString(R.string.cloud_notification_unknown_content, BuildConfig.APP_NAME)
        val error = getString(R.string.cloud_notification_content_error_detail)
        // The deep link opens MainActivity at the badgeItem destination of the nav_main graph.
        val resultPendingIntent: PendingIntent =
            NavDeepLinkBuilder(applicationContext)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.xml.nav_main)
                .setDestination(R.id.badgeItem)
                .createPendingIntent()
        val notificationBuilder =
            FcmUtils.createBuilder(
                this,
                getString(R.string.notifications_page_title),
                System.currentTimeMillis(),
                msg,
                error,
                resultPendingIntent,
            )
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // When NotificationSounds returns a URI, the DEFAULT_SOUND bit is cleared and only
        // DEFAULT_LIGHTS remains, so the default sound does not override the sound set on the
        // builder.
        var cloudMessageDefaults = Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS
        val externalSoundUri = NotificationSounds.getSoundUri(this, -1)
        if (externalSoundUri != null) {
            notificationBuilder.setSound(Uri.parse(externalSoundUri))
            cloudMessageDefaults = cloudMessageDefaults and Notification.DEFAULT_SOUND.inv()
        }
        notificationBuilder.setDefaults(cloudMessageDefaults)
        // such notifications share one fixed id
        notificationManager.notify(-1, notificationBuilder.build())

        analytics.trackDeletedMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Tracking happens before any check, so dropped messages are counted as received too.
        analytics.trackReceived(messageId = remoteMessage.messageId)

        if (!createZentarixNetworkSdk(this).hasAccessToken()) {
            logger.w("FCM Notifications: User not logged in")
            analytics.trackDropped(
                messageId = remoteMessage.messageId, reason = "user not logged in"
            )
            return
        }

        // Only messages whose sender equals this app's Firebase sender id are accepted. The
        // logged sender keeps just its last 2 characters.
        if (remoteMessage.from != Firebase.options.gcmSenderId) {
            val sender = remoteMessage.from?.maskAllButLast(2)
            logger.w("FCM Notifications: Unknown sender - $sender")
            analytics.trackInvalidProject(
                messageId = remoteMessage.messageId,
                reason = "invalid project id",
                regId = remoteMessage.from
            )
            return
        }

        try {
            // A missing user field becomes "". Without a token owner, currentUserId is also "",
            // and the two are then equal.
            val userId = remoteMessage.data["user"] ?: ""
            val currentUserId = createZentarixNetworkSdk(this)
                .accessToken?.ownerId?.toString().orEmpty()
            // For example, "abc_id42" passes for current id "42" because it contains it, while a
            // value without "_id" must match exactly. An empty current id is contained in every
            // string, so then any "_id" value passes.
            val isAllowed =
                if (userId.contains("_id")) userId.contains(currentUserId) else userId == currentUserId
            if (isAllowed) {
                logger.d("FCM Notifications: push for ${maskUserId(userId)} handled successfully; Current userId ${maskUserId(currentUserId)}")
            } else {
                logger.w("FCM Notifications: push for ${maskUserId(userId)} is ignored: current user us ${maskUserId(currentUserId)}")
                analytics.trackDropped(
                    messageId = remoteMessage.messageId, reason = "invalid user id"
                )
                return
            }
        } catch (e: NumberFormatException) {
            logger.w("FCM Notifications: error while parsing user id")
            logger.w(e)
        }

        // the message is handled unless the user id check rejected it
        remoteMessageHandler.handleCloudMessage(remoteMessage)
    }

    /**
     * Keeps only the last four characters behind eight asterisks, so "123456789" becomes
     * "********6789". Ids of four characters or fewer are logged unchanged.
     */
    private fun maskUserId(userId: String): String {
        return if (userId.length > 4) {
            "********${userId.substring(userId.length - 4)}"
        } else {
            userId
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logger.d("FCM Notifications: new FCM token received")
        logger.i("FCM Notifications: Refreshed token")
        analytics.trackEvent(tag = "InstanceIDService.onRefresh()")
        // The token string is not passed here; each refresh only schedules the subscription worker
        // with this context and tracker.
        FcmSubscriptionWorker.scheduleSubscription(context = this, analytics)
    }

    override fun onSendError(msgId: String, error: Exception) {
        analytics.trackSendError(messageId = msgId)
        logger.w(error)
    }


}
