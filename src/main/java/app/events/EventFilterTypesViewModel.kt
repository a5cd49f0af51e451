/*
 * Holds the list of event types for the filter screen as a state flow that the UI observes.
 * Construction starts one collection of the repository's event type flow in viewModelScope, keyed
 * by the injected locale's language, and each emission replaces the state with Loaded.
 */
package app.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import db.eventtype.EventType
import db.eventtype.EventsRepository
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EventFilterTypesViewModel : ViewModel(), KoinComponent {

    /**
     * Resolved lazily through Koin, so the repository and locale are first looked up when the init
     * fetch runs.
     */
    private val repositoryLazy: Lazy<EventsRepository> = inject()
    private val localeLazy: Lazy<Locale> = inject()

    private fun getRepository(): EventsRepository = repositoryLazy.value

    private fun getLocale(): Locale = localeLazy.value

    sealed class ViewModelState {
        object Loading : ViewModelState()
        data class Loaded(val types: List<EventType>) : ViewModelState()
        object Empty : ViewModelState()
    }

    /**
     * Starts as Empty until the first emission or error arrives.
     */
    private val state = MutableStateFlow<ViewModelState>(ViewModelState.Empty)

    val getState: StateFlow<ViewModelState> get() = state.asStateFlow()

    init {
        fetchEventTypes()
    }

    private fun fetchEventTypes() {
        viewModelScope.launch {
            getRepository().getEventTypes(getLocale().language)
                .catch {
                    state.value = ViewModelState.Loading
                }
                .collect { newEventTypes ->
                    if (newEventTypes.isEmpty()) {
                        // An empty list is reported to Crashlytics as a non-fatal exception but is
                        // still published below as Loaded with no types.
                        Firebase.crashlytics.recordException(IllegalStateException("The list of event types is empty"))
                    }
                    state.value = ViewModelState.Loaded(newEventTypes)
                }
        }
    }
}
