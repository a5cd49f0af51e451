package app.ext2

import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Returns a [MutableStateFlow] kept in sync with the value stored under [key]:
 * changes of the saved state are pushed into the flow and flow values are written back.
 */
@Suppress("UNCHECKED_CAST")
fun <T> SavedStateHandle.getMutableStateFlow(
    scope: CoroutineScope,
    key: String,
    initialValue: () -> T,
): MutableStateFlow<T> {
    // Seeds only a missing key, so a restored saved value wins and initialValue is not called.
    if (contains(key).not()) {
        set(key, initialValue())
    }

    val result = MutableStateFlow(get<Any?>(key) as T)
    val liveData = getLiveData<T>(key)
    val observer = Observer<T> { value -> setFlowValue(result, value) }

    // LiveData observers and value writes need the main thread; immediate skips a redispatch when
    // already on it.
    scope.launch(context = Dispatchers.Main.immediate) {
        result
            .onStart { liveData.observeForever(observer) }
            .onEach { value ->
                if (liveData.value != value) {
                    // Skipping equal values keeps the observer from echoing this write back into
                    // the flow.
                    liveData.value = value
                }
            }
            .onCompletion { liveData.removeObserver(observer) }
            .collect()
    }

    return result
}

@Suppress("UNCHECKED_CAST")
private fun <T> setFlowValue(result: MutableStateFlow<T>, value: T?) {
    result.value = value as T
}
