/*
 * Helpers for shared flows and a periodic ticker. emitWhenActive waits in awaitActive until
 * isActive reports that subscriptionCount is above zero, and only then emits, so values are not
 * emitted while there are no subscribers.
 */
package app.ext2

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

suspend fun <T> MutableSharedFlow<T>.emitWhenActive(value: T) {
    awaitActive()
    emit(value)
}

/**
 * Throws NoSuchElementException when the replay cache is empty.
 */
val <T> SharedFlow<T>.value: T get() = replayCache.last()

// True while the flow has at least one subscriber.
val MutableSharedFlow<*>.isActive: Flow<Boolean>
    get() =
        subscriptionCount
            .map { it > 0 }
            .distinctUntilChanged()

suspend fun MutableSharedFlow<*>.awaitActive() {
    isActive.first { it }
}

fun tickerFlow(
    period: Duration,
    initialDelay: Duration = Duration.ZERO,
): Flow<Unit> =
    flow {
        delay(initialDelay)
        emit(Unit)
        // After the first emission at initialDelay, it emits once per period until the collector
        // stops.
        while (true) {
            delay(period)
            emit(Unit)
        }
    }
