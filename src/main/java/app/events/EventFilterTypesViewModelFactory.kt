/*
 * Ignores the requested modelClass and always builds an EventsFilterViewModel from the updater,
 * server id and camera id it was given, casting it unchecked to T.
 */
package app.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.model.usecases.EventsUpdater

class EventFilterTypesViewModelFactory(
    private val eventsUpdater: EventsUpdater,
    private val serverId: String?,
    private val cameraId: Int?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EventsFilterViewModel(
            eventsUpdater,
            serverId,
            cameraId,
        ) as T
    }
}
