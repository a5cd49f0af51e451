/*
 * Deletes the Firebase Cloud Messaging token in a background worker and posts an FCM_UNSUBSCRIBE
 * event with the outcome on the bus. A failure carries the exception message and ends with
 * Result.failure, so it is not retried.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import app.ext2.rethrowIfCancelled
import events.EventBus
import events.FcmEventType
import events.FcmSubscriptionEvent
import kotlinx.coroutines.tasks.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UnsubscribeFromPushNotificationsWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params), KoinComponent {

    private val statusReporter by inject<EventBus>()

    override suspend fun doWork(): Result {
        try {
            // await suspends until the deletion task finishes and throws the task's exception on
            // failure, so those errors reach the catch below.
            Firebase.messaging.deleteToken().await()
        } catch (e: Exception) {
            e.rethrowIfCancelled()
            val event = FcmSubscriptionEvent(FcmEventType.FCM_UNSUBSCRIBE, false, "Reason: ${e.message}")
            statusReporter.report(event)
            return Result.failure()
        }
        statusReporter.report(FcmSubscriptionEvent(FcmEventType.FCM_UNSUBSCRIBE, true, null))
        return Result.success()
    }
}
