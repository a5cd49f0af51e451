@file:JvmName("SharedFlowValuesKt")

package app.ext2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The latest replayed value, or null before the first one. */
fun <T> SharedFlow<T>.requireValue(): T? = replayCache.lastOrNull()

/** The latest replayed value, or null before the first one. */
fun <T> SharedFlow<T>.lastValueOrNull(): T? = replayCache.lastOrNull()

/** True while the flow has a subscriber (the screen that shows it is active). */
fun MutableSharedFlow<*>.activeState(): Flow<Boolean> = isActive

/** The same, under the name the view models call it by. */
fun MutableSharedFlow<*>.activeStateFlow(): Flow<Boolean> = isActive
