package com.zentarix.client.services.firebase.fcm

import tracking.FcmEventsTracker
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.iid.FirebaseInstanceId
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.AppUtils
import events.EventBus
import events.FcmEventType
import events.FcmSubscriptionEvent
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object FcmSubscription : KoinComponent {
    private val logger by inject<Logger>()
    private val eventBus by inject<EventBus>()

    /**
     * Checks whether the FCM subscription can be made for the given user:
     * Google Play services are available, there is an access token and it belongs to [userId].
     */
    fun canSubscribe(
        context: Context,
        userId: String,
        fcmEventsTracker: FcmEventsTracker
    ): Boolean {
        // Проверка, что google services доступны.
        if (!AppUtils.isPlayServicesAvailable(context)) {
            logger.info("FCM Notifications: Ignore subscription: google play services not found or invalid")
            fcmEventsTracker.trackSubscriptionSkipped("no google services")
            return false
        }
        logger.info("FCM Notifications: FcmSubscription – subscribe")
        if (!createZentarixNetworkSdk().hasAccessToken()) {
            logger.info("FCM Notifications: registration ignored – no access token.")
            fcmEventsTracker.trackSubscriptionSkipped("no api access")
            return false
        }

        val accessToken = createZentarixNetworkSdk().accessToken
        // A missing token or owner id also fails here, because null never equals the non-null
        // userId.
        if (accessToken?.ownerId?.toString() != userId) {
            logger.error("FCM Notifications: unexpected user id")
            fcmEventsTracker.trackSubscriptionSkipped("unexpected user $userId")
            return false
        }

        return true
    }

    /**
     * (Re)subscribes for FCM push notifications.
     * @param userId user's ID
     * @param userDataCache cache where the registered FCM token is stored
     * @param context context used to obtain the FCM token
     */
    suspend fun subscribe(
        context: Context,
        userId: String,
        language: String,
        userDataCache: UserDataCache,
        fcmEventsTracker: FcmEventsTracker
    ): Boolean {
        logger.info("FCM Notifications: FcmSubscriptionService job started with checks for user $userId")

        val fcmToken = FcmUtils.getFcmToken(context)
        logger.debug("FCM Notifications: FcmSubscription – subscribe. New token $fcmToken")

        // A null or blank token never reaches the server, and the failure is reported only through
        // the event bus.
        if (fcmToken.isNullOrBlank()) {
            logger.error("FCM Notifications: subscription failed, invalid token: ${fcmToken}")
            eventBus.post(
                FcmSubscriptionEvent(
                    type = FcmEventType.FCM_SUBSCRIBE,
                    isSuccess = false,
                    error = "FCM Subscription token is empty"
                )
            )
            return false
        }
        logger.info("FCM Notifications: subscription started.")
        // This success event only means a token was obtained. The server outcome is posted
        // separately with FCM_SUBSCRIBE_ON_SERVER.
        eventBus.post(
            FcmSubscriptionEvent(
                type = FcmEventType.FCM_SUBSCRIBE,
                isSuccess = true,
                error = null
            )
        )
        // Обновление подписки уже в сетевом окружении.
        return subscribeOnServer(fcmToken, userId, language, userDataCache, fcmEventsTracker)
    }

    /**
     * Queues the server-side unsubscribe as background work and clears the cached token. The given
     * token is only logged.
     */
    fun unsubscribe(context: Context, firebaseToken: String, userDataCache: UserDataCache) {

        // Проверка, что google services доступны.
        if (!AppUtils.isPlayServicesAvailable(context)) {
            logger.info("FCM Notifications: Ignore unsubscribing: google play services not found or invalid")
            return
        }

        logger.info("FCM Notifications: unsubscribe started.")
        logger.debug("FCM Notifications: FcmSubscription – unsubscribe started for $firebaseToken.")

        val unsubscribeRequest = OneTimeWorkRequest.Builder(UnsubscribeFromPushNotificationsWorker::class.java)
            .build()
        // With KEEP, a request is dropped while one with the same unique name is still pending, so
        // repeated calls queue at most one.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(UnsubscribeFromPushNotificationsWorker::class.java.name,
                ExistingWorkPolicy.KEEP, unsubscribeRequest)

        logger.info("FCM Notifications: unsubscribe - clear cache...")
        // The cache is cleared right away, without waiting for the queued work to run or succeed.
        userDataCache.setLastRegisteredFcmToken(null)
        logger.info("FCM Notifications: unsubscribe - clear cache OK.")
    }

    private suspend fun subscribeOnServer(
        fcmToken: String,
        userId: String,
        language: String,
        userDataCache: UserDataCache,
        fcmEventsTracker: FcmEventsTracker
    ): Boolean {
        logger.info("FCM Notifications: FcmSubscription – subscribeOnServer")
        val appInstanceId = FirebaseInstanceId.getInstance().id
        logger.info(
            "App instance id is ${
                "^.{4}".toRegex().replace(appInstanceId, "****")
            }"
        )
        logger.debug("FCM Notifications: FcmSubscription – subscribeOnServer – job started")
        // This runs before the try, so a null service throws out of subscribe instead of being
        // reported as a failure.
        val api5Service = createZentarixNetworkSdk().api5Service!!
        val call =
            api5Service.subscribeToPushNotifications(
                userId,
                appInstanceId,
                fcmToken,
                "com.example.cloudclient",
                language
            )
        try {
            // A null result from the call ends here with false, posting no event and leaving the
            // cache untouched; thrown errors go to the catch below instead.
            call.executeAsync() ?: return false

            val accessToken = createZentarixNetworkSdk().accessToken
            // The owner is checked again after the request, since the signed-in user may have
            // changed while it ran. The token is cached only when the owner still matches, yet
            // both branches return true.
            if (accessToken?.ownerId?.toString() != userId) {
                eventBus.post(
                    FcmSubscriptionEvent(
                        type = FcmEventType.FCM_SUBSCRIBE_ON_SERVER,
                        isSuccess = false,
                        error = "can't dismiss - retry on unexpected user id"
                    )
                )

                fcmEventsTracker.trackSubscriptionError("can't dismiss - retry on unexpected user id")
            } else {
                eventBus.post(
                    FcmSubscriptionEvent(
                        type = FcmEventType.FCM_SUBSCRIBE_ON_SERVER,
                        isSuccess = true,
                        error = null
                    )
                )
                // Подписка оформлена, сохранение кэша.
                userDataCache.setLastRegisteredFcmToken(fcmToken)
            }
            logger.info("FCM Notifications: subscription succeeded")
            return true
        } catch (e: Exception) {
            logger.info("FCM Notifications: subscription request failed: ${e.message}.")
            eventBus.post(
                FcmSubscriptionEvent(
                    type = FcmEventType.FCM_SUBSCRIBE_ON_SERVER,
                    isSuccess = false,
                    error = "FCM Notifications: subscription request failed: ${e.message}."
                )
            )

            // The tracker receives the whole exception string, not just its message.
            fcmEventsTracker.trackSubscriptionError("E:$e")
            logger.info("FCM Notifications: subscription failed: $e.")
            return false
        }
    }
}
