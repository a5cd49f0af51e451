package com.zentarix.client.services.firebase.fcm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import notifications2.CameraEventNotifier

/**
 * Hands the count of events that came by push (CameraEventNotifier's, which the push handler
 * raises) to the one screen that listens for it, on the main thread. A new listener replaces the
 * previous one; null stops the updates.
 */
class PushEventsManager(private val notifier: CameraEventNotifier) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    fun setListener(listener: EventNotificationsListener?) {
        job?.cancel()
        job = listener?.let { l -> notifier.countFlow.onEach { l.onNewEventsCount(it) }.launchIn(scope) }
    }
}
