/*
 * Each public method turns its arguments into one text line and passes it to add, which stamps it
 * with the current epoch millis, stores it in a bounded deque under the deque's own lock, and then
 * logs it through the injected Logger. recentEvents copies the deque under the same lock, so
 * callers get a snapshot that later adds don't change.
 */
package tracking

import android.content.Context
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Keeps the trail of push-notification events (token refresh, subscription steps, received,
 * dropped and handled messages): each one is logged and the last ones are kept for the debug screen.
 */
class FcmEventsTracker : KoinComponent {
    private val logger: Logger by inject()
    /**
     * Kotlin's ArrayDeque is not thread-safe by itself, so every read and write of it goes through
     * synchronized(trail).
     */
    private val trail = ArrayDeque<String>()

    @Volatile
    private var context: Context? = null

    /** The most recent events, oldest first. */
    val recentEvents: List<String>
        get() = synchronized(trail) { trail.toList() }

    fun register(context: Context) {
        this.context = context.applicationContext
    }

    private fun add(event: String) {
        synchronized(trail) {
            // Once MAX_EVENTS (100) entries are held, the oldest is dropped before each add, so
            // the 101st event pushes out the first and the size never goes above 100.
            if (trail.size >= MAX_EVENTS) trail.removeFirst()
            trail.addLast("${System.currentTimeMillis()} $event")
        }
        // Logging happens after the lock is released, so the logger call doesn't hold up readers
        // of recentEvents.
        logger.info("FCM Notifications: $event")
    }

    fun trackEvent(tag: String) = add(tag)
    fun track(tag: String) = add(tag)
    /**
     * A null messageId is written as the text "null".
     */
    fun trackReceived(messageId: String?) = add("received $messageId")
    fun trackDropped(messageId: String?, reason: String) = add("dropped $messageId: $reason")
    fun trackInvalidProject(messageId: String?, reason: String, regId: String?) =
        add("dropped $messageId: $reason (from ${regId?.takeLast(2)})")
    fun trackDeletedMessages() = add("messages deleted on server")
    fun trackSendError(messageId: String?) = add("send error $messageId")
    fun trackIgnored(messageId: String?, reason: String) = add("ignored $messageId: $reason")
    fun markHandled(messageId: String?) = add("handled $messageId")
    fun trackSubscriptionError(reason: String) = add("subscription error: $reason")
    fun trackSubscriptionSkipped(reason: String) = add("subscription skipped: $reason")
    fun onScheduleFailed(reason: String) = add("subscription not scheduled: $reason")
    fun onSubscriptionWorkCancelled(caller: String) = add("subscription work cancelled by $caller")
    fun onSubscriptionCancelled() = add("subscription cancelled")
    fun onSubscriptionSkipped(reason: String) = add("subscription worker skipped: $reason")
    fun onSubscriptionStarted() = add("subscription started")
    fun onSubscriptionSucceeded() = add("subscription succeeded")

    companion object {
        private const val MAX_EVENTS = 100
    }
}
