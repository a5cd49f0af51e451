package com.zentarix.client.services.firebase.fcm.handlers

import app.api.NotificationStateSource
import com.zentarix.client.services.firebase.fcm.EventNotificationsListener
import db.eventtype.EventsRepository
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The screens following camera events. While any is registered, a change of the user's
 * notification state (muted or not) reaches each as onMuteStateChanged, and newly stored event
 * types as onEventTypesChanged; the values present when the first screen registers are not
 * reported.
 */
class EventListenersRegistry(
    private val notificationState: NotificationStateSource,
    private val eventTypes: EventsRepository,
) {

    private val listeners = CopyOnWriteArraySet<EventNotificationsListener>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var jobs: List<Job> = emptyList()

    fun add(listener: EventNotificationsListener) {
        if (listeners.add(listener) && listeners.size == 1) {
            jobs = listOf(
                notificationState.notificationState.drop(1)
                    .onEach { listeners.forEach { it.onMuteStateChanged() } }.launchIn(scope),
                eventTypes.observeEvents().distinctUntilChanged().drop(1)
                    .onEach { listeners.forEach { it.onEventTypesChanged() } }.launchIn(scope),
            )
        }
    }

    fun remove(listener: EventNotificationsListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            jobs.forEach { it.cancel() }
            jobs = emptyList()
        }
    }
}
