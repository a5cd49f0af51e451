package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import logging.Logger

/**
 * Carries push-subscription events (FcmSubscriptionEvent) from the workers and handlers to
 * whoever observes them; each event is also written to the log.
 */
class EventBus(private val logger: Logger) {
    private val mutableEvents = MutableSharedFlow<FcmSubscriptionEvent>(replay = 16, extraBufferCapacity = 64)

    val events: SharedFlow<FcmSubscriptionEvent> = mutableEvents.asSharedFlow()

    fun post(event: FcmSubscriptionEvent) {
        logger.info("FCM event: $event")
        mutableEvents.tryEmit(event)
    }

    fun report(event: FcmSubscriptionEvent) = post(event)
}
