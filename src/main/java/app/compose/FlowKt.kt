/*
 * Exposes a StateFlow as Compose State, collecting only while the lifecycle is at least
 * minActiveState, and starting from the flow's current value.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.StateFlow

@Composable
fun <T> StateFlow<T>.collectWithLifecycleAsState(
    lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED
): State<T> {
    // The flow, lifecycle and minActiveState are keys, so changing any of them restarts
    // collection.
    return produceState(initialValue = value, this, lifecycle, minActiveState) {
        flowWithLifecycle(lifecycle, minActiveState).collect { value = it }
    }
}
