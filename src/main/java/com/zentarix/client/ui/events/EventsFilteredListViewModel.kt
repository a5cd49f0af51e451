package com.zentarix.client.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.archive.EventsSource
import com.zentarix.client.model.usecases.EventsUpdater
import com.zentarix.client.model.usecases.EventsUpdaterImpl
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.EventsFilter
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Loads the events that match [filter], a page at a time, newest first. LOAD_FIRST loads the
 * newest page; LOAD_NEXT and RELOAD_LAST load the page older than the oldest event loaded so far
 * (RELOAD_LAST after a failed one). A new load cancels the one still running.
 */
class EventsFilteredListViewModel(private val filter: EventsFilter) : ViewModel(), KoinComponent {

    enum class LoadType { LOAD_FIRST, LOAD_NEXT, RELOAD_LAST }

    /**
     * Whether a page is loading, the last page loaded and the error of the last load (null when
     * it succeeded).
     */
    class EventsLiveData {
        val isInProgress = MutableLiveData(false)
        val page = MutableLiveData<EventsPage>()
        val error = MutableLiveData<NetworkError?>()
    }

    private val repository: EventsSource by inject()
    private val eventsUpdater: EventsUpdater by inject()

    val eventsLiveData = EventsLiveData()

    private val updatedEvents = MutableLiveData<List<EventsUpdaterImpl.UpdatedEvent>>()

    /** The clips found later for events already loaded. */
    val events: LiveData<List<EventsUpdaterImpl.UpdatedEvent>> get() = updatedEvents

    private var oldestEventTime: Long? = null
    private var loadJob: Job? = null

    init {
        eventsUpdater.onEventsUpdated { updatedEvents.postValue(it) }
        viewModelScope.launch { eventsUpdater.run() }
    }

    fun loadPage(loadType: LoadType) {
        val before = if (loadType == LoadType.LOAD_FIRST) null else oldestEventTime
        // The page ends before the oldest event loaded, within the filter's own end.
        val endDate = listOfNotNull(before?.let { Date(it - 1) }, filter.endDate).minOrNull()
        loadJob?.cancel()
        eventsLiveData.isInProgress.value = true
        loadJob = viewModelScope.launch {
            try {
                val events = repository.requestEvents(
                    filter.copy(endDate = endDate, limit = filter.limit ?: PAGE_SIZE)
                ).first()
                eventsUpdater.onEventsLoaded(events)
                events.minOfOrNull { it.timestamp }?.let { oldestEventTime = it }
                eventsLiveData.error.value = null
                eventsLiveData.page.value = EventsPage(events, loadType)
            } catch (e: NetworkError) {
                eventsLiveData.error.value = e
            }
            eventsLiveData.isInProgress.value = false
        }
    }

    private companion object {
        const val PAGE_SIZE = 30
    }
}

/**
 * Builds an [EventsFilteredListViewModel] for one filter.
 */
class EventsFilteredListViewModelFactory(private val filter: EventsFilter) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        EventsFilteredListViewModel(filter) as T
}
