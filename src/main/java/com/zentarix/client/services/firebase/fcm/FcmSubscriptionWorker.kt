/*
 * Schedules and runs a one-off WorkManager job that subscribes the signed-in user to push
 * notifications, plus a separate job that deletes the messaging token on logout.
 * scheduleSubscription checks Play Services and the access token, puts the owner id into the work
 * input, and enqueues the job under one unique name with REPLACE, so only the latest request stays
 * queued. doWork reads that id back and asks FcmSubscription whether subscribing is allowed. It
 * reports the outcome on the event bus and the tracker, then subscribes, and a false result asks
 * WorkManager to retry. The companion and the worker share the input key and the unique work name.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import tracking.FcmEventsTracker
import com.zentarix.client.di.createZentarixNetworkSdk as nsdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.AppUtils.isPlayServicesAvailable
import app.ext2.invokeOnContextCancellation
import events.EventBus
import events.FcmEventType
import events.FcmSubscriptionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class FcmSubscriptionWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters), KoinComponent {

    companion object : KoinComponent {

        private const val KEY_CURRENT_USER = "current_user"

        private const val FCM_SUBSCRIPTION_WORK_TAG = "push_notifications_subscription"

        private val LOGGER by inject<Logger>()

        /**
         * Cancels by the unique work name, so only the job enqueued by scheduleSubscription is
         * affected. The caller label is always sent to the tracker, even when no job was pending.
         */
        fun cancelSubscriptionWork(context: Context, caller: String, fcmEventsTracker: FcmEventsTracker) {
            WorkManager.getInstance(context).cancelUniqueWork(FCM_SUBSCRIPTION_WORK_TAG)
            fcmEventsTracker.onSubscriptionWorkCancelled(caller)
        }

        /** On logout: drops a pending subscription and deletes the FCM token in a worker. */
        fun startUnsubscribe(context: Context, caller: String, fcmEventsTracker: FcmEventsTracker) {
            cancelSubscriptionWork(context, caller, fcmEventsTracker)
            // The unsubscribe request has no unique name, so each call enqueues another
            // independent job.
            WorkManager.getInstance(context)
                .enqueue(OneTimeWorkRequestBuilder<UnsubscribeFromPushNotificationsWorker>().build())
        }

        /**
         * doWork reads the value back with the same key and throws from checkNotNull if it is
         * absent.
         */
        fun buildInputData(currentUser: String): Data {
            return Data.Builder().putString(KEY_CURRENT_USER, currentUser).build()
        }

        fun scheduleSubscription(context: Context, fcmEventsTracker: FcmEventsTracker) {
            // Missing Play Services only logs and returns, with no tracker event, unlike the two
            // token checks below.
            if (!isPlayServicesAvailable(context)) {
                LOGGER.debug("FCM Notifications: Ignore subscription: google play services not found or invalid")
                return
            }

            if (!nsdk().hasAccessToken()) {
                LOGGER.debug("FCM Notifications: Schedule subscription: Access token is empty")
                fcmEventsTracker.onScheduleFailed("invalid access token")
                return
            }

            // Yields null when either accessToken or ownerId is null, and both cases are recorded
            // as "invalid user id".
            val currentUser = nsdk().accessToken?.ownerId?.toString()
            if (currentUser == null) {
                LOGGER.debug("FCM Notifications: Schedule subscription: User ID is empty")
                fcmEventsTracker.onScheduleFailed("invalid user id")
                return
            }

            LOGGER.debug("FCM Notifications: Schedule subscription for user")

            val inputData = buildInputData(currentUser)

            val workToSchedule = with(OneTimeWorkRequestBuilder<FcmSubscriptionWorker>()) {
                // This tag is separate from the unique work name that cancel and REPLACE use.
                addTag(FcmSubscriptionWorker::class.java.simpleName)
                setInputData(inputData)
                build()
            }

            // The explicit cancel reports the caller "schedule" to the tracker. REPLACE below
            // would also drop an existing job, but without that tracker call.
            cancelSubscriptionWork(context, "schedule", fcmEventsTracker)

            WorkManager
                .getInstance(context)
                .enqueueUniqueWork(
                    FCM_SUBSCRIPTION_WORK_TAG,
                    ExistingWorkPolicy.REPLACE,
                    workToSchedule
                )
            LOGGER.debug("FCM Notifications: job scheduled")
        }
    }

    private val eventsTracker by inject<FcmEventsTracker>()

    private val userDataCache by inject<UserDataCache>()

    private val statusReporter by inject<EventBus>()

    private val locale by inject<Locale>()

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Report to the tracker when this work gets cancelled
        coroutineContext.invokeOnContextCancellation { eventsTracker.onSubscriptionCancelled() }

        // This read is outside the try below, so an IllegalStateException from a missing id is not
        // turned into the error event.
        val currentUser = checkNotNull(inputData.getString(KEY_CURRENT_USER))

        // Only IllegalStateException from canSubscribe becomes a failure result with an error
        // event. Any other exception propagates out of doWork.
        val canSubscribe = try {
            FcmSubscription.canSubscribe(applicationContext, currentUser, eventsTracker)
        } catch (e: IllegalStateException) {
            LOGGER.error("FCM Notifications: FcmSubscriptionService – IMPOSSIBLE WITH ERROR")
            LOGGER.error(e)
            statusReporter.report(
                FcmSubscriptionEvent(
                    FcmEventType.FCM_SUBSCRIBE_STARTED,
                    false,
                    "FcmSubscriptionService – IMPOSSIBLE WITH ERROR"
                )
            )
            return@withContext Result.failure()
        }

        // A false answer ends the work with failure rather than retry, so WorkManager does not run
        // this request again.
        if (!canSubscribe) {
            eventsTracker.onSubscriptionSkipped("ignored")
            LOGGER.info("FCM Notifications: FcmSubscriptionService – IMPOSSIBLE")
            statusReporter.report(
                FcmSubscriptionEvent(
                    FcmEventType.FCM_SUBSCRIBE_STARTED,
                    false,
                    "FcmSubscriptionService – IMPOSSIBLE"
                )
            )
            return@withContext Result.failure()
        }

        // The start event is posted as successful before subscribe runs. The final outcome goes
        // only to the tracker and the log, not to the bus.
        statusReporter.report(FcmSubscriptionEvent(FcmEventType.FCM_SUBSCRIBE_STARTED, true, null))

        eventsTracker.onSubscriptionStarted()

        val result = FcmSubscription.subscribe(
            applicationContext,
            userId = currentUser,
            language = locale.language,
            userDataCache = userDataCache,
            fcmEventsTracker = eventsTracker
        )

        if (result) {
            eventsTracker.onSubscriptionWorkCancelled("succeeded")
            eventsTracker.onSubscriptionSucceeded()
            LOGGER.info("FCM Notifications: FcmSubscriptionService – SUCCESS")
            Result.success()
        } else {
            LOGGER.info("FCM Notifications: FcmSubscriptionService – RETRY")
            // On retry, WorkManager runs doWork again later, which repeats canSubscribe and posts
            // the start event again.
            Result.retry()
        }

    }
}
