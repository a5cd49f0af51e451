/*
 * Drives an events list screen. A types list from the repository starts an initial request, and
 * each user action (filter, fetch new, load more, retry) becomes a DataRequest emitted into one
 * replaying shared flow. That flow is consumed with mapLatest: doRequest checks the access token,
 * fetches one page and maps the result to a ViewState according to the request type. Filter dates
 * and selected types live in mutable fields that buildFilter reads when a request is built. Loaded
 * events go to the events updater, whose updates are re-emitted on a separate flow.
 */
package app.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.archive.EventsSource
import app.camera.CameraId
import app.ext2.activeState
import app.ext2.lastValueOrNull
import notifications2.CameraEventNotifier
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.model.usecases.EventsUpdater
import com.zentarix.client.model.usecases.EventsUpdaterImpl
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.EventSource
import com.zentarix.sdk.network.data.v5.EventsFilter
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EventsFilterViewModel(
    private val eventsUpdater: EventsUpdater,
    serverId: String?,
    cameraId: Int?,
) : ViewModel(),
    KoinComponent {
    companion object

    private val repository by inject<EventsSource>()
    private val notifier by inject<CameraEventNotifier>()

    private val state = MutableStateFlow<ViewState>(ViewState.Loading)
    private val updatedEvents = MutableSharedFlow<List<EventsUpdaterImpl.UpdatedEvent>>()
    /**
     * replay = 1 keeps the most recent request, which is what retryButtonClicked reads back
     * through lastValueOrNull and emits again.
     */
    private val requests = MutableSharedFlow<DataRequest>(replay = 1)

    /**
     * Requests are scoped to one camera only when both serverId and cameraId are given; if either
     * is null, sources stays null and requests carry no source restriction.
     */
    private val sources = if (serverId != null && cameraId != null) {
        listOf(EventSource.camera(CameraId.create(serverId, cameraId)))
    } else {
        null
    }

    /**
     * The notifier count is exposed only for the unscoped list; a camera-scoped screen gets a flow
     * that completes without emitting.
     */
    val totalCount: Flow<Int> = if (sources == null) {
        notifier.countFlow
    } else {
        emptyFlow()
    }

    val stateFlow: StateFlow<ViewState> get() = state.asStateFlow()
    val updatedEventsFlow: SharedFlow<List<EventsUpdaterImpl.UpdatedEvent>> get() = updatedEvents.asSharedFlow()
    /**
     * Assigned when the first types list arrives; buildFilter falls back to it whenever no types
     * are selected, so it must be set before any page or filter request is built.
     */
    private lateinit var availableEventTypes: Set<String>
    private var filterStartDate: Date? = null
    private var filterEndDate: Date? = null
    private var selectedEventTypes: Set<String>? = null
    private var requestJob: Job? = null

    init {
        viewModelScope.launch {
            // Every emission of the types list resets availableEventTypes and issues a fresh
            // Initial request over all types, without the stored date or type filter.
            repository.getTypesList().collect { eventTypes ->
                availableEventTypes = eventTypes.toSet()

                requests.emit(
                    DataRequest(
                        filter = EventsFilter(
                            eventTypes = availableEventTypes,
                            limit = 30,
                            sources = sources,
                        ),
                        requestType = RequestType.Initial,
                    ),
                )
            }
        }

        // mapLatest cancels a doRequest that is still running when a newer request arrives, so
        // only the latest request's outcome reaches state.
        requests
            .mapLatest(::doRequest)
            .launchIn(viewModelScope)

        // The callback gets a coroutine only for the emit; updatedEvents has no replay or buffer,
        // so updates emitted while nobody collects are dropped.
        eventsUpdater.onEventsUpdated { events ->
            viewModelScope.launch {
                updatedEvents.emit(events)
            }
        }

        // collectLatest cancels a block that is still running when the next active value arrives.
        viewModelScope.launch {
            // Обновляем события, пока состояние активно
            state.activeState().collectLatest { isActive ->
                if (isActive) {
                    eventsUpdater.run()
                }
            }
        }
    }

    private suspend fun doRequest(request: DataRequest) {
        // Only an Error is replaced by Loading, so the error screen is left; a loaded list stays
        // visible while a page request runs.
        if (state.value is ViewState.Error) {
            state.emit(ViewState.Loading)
        }

        // Without an access token no network call is made and the error state for this request
        // type is emitted instead.
        val isAuthenticated = with(createZentarixNetworkSdk()) {
            hasAccessToken()
        }
        if (isAuthenticated.not()) {
            state.emit(request.requestType.correspondingErrorState())
            return
        }

        // Only the first emitted list is used. Only NetworkError is turned into an error state.
        val fromNetwork = try {
            repository.requestEvents(eventsFilter = request.filter).first()
        } catch (e: NetworkError) {
            state.emit(request.requestType.correspondingErrorState())
            return
        }

        // An empty page does not always mean an empty screen: LoadMore gives an empty
        // LoadingCompleted with replace false, so nothing is appended, and FetchNew picks the
        // empty variant by whether a filter is active.
        if (fromNetwork.isEmpty()) {
            state.emit(
                when (request.requestType) {
                    RequestType.Initial -> ViewState.Empty.EmptyInitial
                    RequestType.Filter -> ViewState.Empty.EmptyFiltered
                    RequestType.LoadMore -> ViewState.LoadingCompleted(ObjectsRoster())
                    RequestType.FetchNew -> if (hasActiveFilter()) {
                        ViewState.Empty.EmptyFiltered
                    } else {
                        ViewState.Empty.EmptyInitial
                    }
                }
            )
            return
        }

        val list = ObjectsRoster(fromNetwork)

        eventsUpdater.onEventsLoaded(fromNetwork)

        // replace is true for every type except LoadMore, so Initial, Filter and FetchNew swap the
        // list while LoadMore appends to it.
        state.emit(ViewState.LoadingCompleted(list, request.requestType != RequestType.LoadMore))

        // Notifications are cleared only on the unscoped list, and never after LoadMore.
        if (sources == null && request.requestType != RequestType.LoadMore) {
            notifier.cancelAllNotifications()
        }
    }

    /**
     * Initial and Filter have no list to keep, so they map to a full-screen error; FetchNew and
     * LoadMore map to page errors.
     */
    private fun RequestType.correspondingErrorState(): ViewState.Error = when (this) {
        RequestType.Initial, RequestType.Filter -> ViewState.Error.GeneralError
        RequestType.FetchNew -> ViewState.Error.PageError.FetchNewError
        RequestType.LoadMore -> ViewState.Error.PageError.LoadMoreError
    }

    /**
     * Page bounds are narrowed to the user filter. With a filter of 10:00 to 12:00, a toDate of
     * 11:30 stays 11:30, a toDate of 13:00 becomes 12:00, and a null fromDate becomes 10:00.
     */
    private fun buildFilter(limit: Int, fromDate: Date? = null, toDate: Date? = null): EventsFilter {
        val effectiveStartDate = clampToMin(fromDate, filterStartDate)
        val effectiveEndDate = clampToMax(toDate, filterEndDate)
        val effectiveEventTypes = selectedEventTypes ?: availableEventTypes
        return EventsFilter(
            startDate = effectiveStartDate,
            endDate = effectiveEndDate,
            limit = limit,
            eventTypes = effectiveEventTypes,
            sources = sources,
        )
    }

    fun fetchNewEvents() = requestNewPage(
        requestType = RequestType.FetchNew,
    )

    /**
     * The oldest shown timestamp becomes the page's end date, and the page limit is 15 instead of
     * 30.
     */
    fun loadMore(oldestEventTimestamp: Long) = requestNewPage(
        requestType = RequestType.LoadMore,
        endTime = oldestEventTimestamp,
    )

    /**
     * All three fields are replaced on every call, so omitted arguments clear that part of the
     * filter. An empty type set counts as no selection, which means all available types.
     */
    fun filterBy(
        startTimeMillis: Long? = null,
        endTimeMillis: Long? = null,
        eventTypes: Set<String>? = null,
    ) {
        filterStartDate = startTimeMillis?.let(::Date)
        filterEndDate = endTimeMillis?.let(::Date)
        selectedEventTypes = eventTypes?.takeIf { it.isNotEmpty() }

        viewModelScope.launch {
            state.emit(ViewState.Loading)

            val filter = buildFilter(
                limit = 30,
            )

            requests.emit(
                DataRequest(
                    filter = filter,
                    requestType = RequestType.Filter,
                )
            )
        }
    }

    /**
     * Returns the raw user choices, without sources or limit, and with null types when none are
     * selected, unlike buildFilter.
     */
    fun currentFilter(): EventsFilter {
        return EventsFilter(
            startDate = filterStartDate,
            endDate = filterEndDate,
            eventTypes = selectedEventTypes,
        )
    }

    fun notifyVisibleEvents(visibleEvents: List<CameraEventEntity>) {
        eventsUpdater.onVisibleEventsChanged(visibleEvents)
    }

    /**
     * Returns the later of the two dates and treats null as absent; if both are null the result is
     * null.
     */
    private fun clampToMin(date: Date?, minimumDate: Date?): Date? {
        return when {
            date == null -> minimumDate
            minimumDate == null -> date
            date < minimumDate -> minimumDate
            else -> date
        }
    }

    /**
     * Returns the earlier of the two dates with the same null rules as clampToMin.
     */
    private fun clampToMax(date: Date?, maximumDate: Date?): Date? {
        return when {
            date == null -> maximumDate
            maximumDate == null -> date
            date > maximumDate -> maximumDate
            else -> date
        }
    }

    private fun requestNewPage(
        requestType: RequestType,
        startTime: Long? = null,
        endTime: Long? = null,
    ) {
        // Cancelling the previous job only stops an emit that has not finished yet; a doRequest
        // that is already running is cancelled by mapLatest instead.
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            val filter = buildFilter(
                limit = if (requestType == RequestType.LoadMore) 15 else 30,
                fromDate = startTime?.let(::Date),
                toDate = endTime?.let(::Date)
            )
            requests.emit(
                DataRequest(
                    filter = filter,
                    requestType = requestType,
                )
            )
        }
    }

    /**
     * Calling filterBy with only defaults clears all three fields and issues a Filter request over
     * all available types.
     */
    fun clearFilter() {
        filterBy()
    }

    private fun hasActiveFilter() =
        filterStartDate != null || filterEndDate != null || selectedEventTypes != null

    /**
     * Does nothing if no request has been emitted yet. Loading is shown only for full-screen
     * request types, so a failed page request is retried under the visible list.
     */
    fun retryButtonClicked() {
        viewModelScope.launch {
            val lastRequest = requests.lastValueOrNull() ?: return@launch

            if (lastRequest.requestType == RequestType.Initial ||
                lastRequest.requestType == RequestType.Filter
            ) {
                state.emit(ViewState.Loading)
            }

            requests.emit(lastRequest)
        }
    }

    sealed class ViewState {
        object Loading : ViewState()
        sealed class Empty : ViewState() {
            object EmptyInitial : Empty()
            object EmptyFiltered : Empty()
        }
        sealed class Error : ViewState() {
            object GeneralError : Error()
            sealed class PageError : Error() {
                object FetchNewError : PageError()
                object LoadMoreError : PageError()
            }
        }
        /**
         * replace tells the view whether data replaces the current list or is appended to it.
         */
        data class LoadingCompleted(
            val data: ObjectsRoster<CameraEventEntity>,
            val replace: Boolean = false,
        ) : ViewState()
    }

    data class DataRequest(
        val filter: EventsFilter,
        val requestType: RequestType,
    )

    enum class RequestType {
        FetchNew,
        LoadMore,
        Initial,
        Filter,
    }
}
