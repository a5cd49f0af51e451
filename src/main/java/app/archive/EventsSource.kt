/*
 * Streams lists of camera events matching an EventsFilter, and the list of event type names, as
 * Flows.
 */
package app.archive

import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.sdk.network.data.v5.EventsFilter
import kotlinx.coroutines.flow.Flow

interface EventsSource {
    fun requestEvents(eventsFilter: EventsFilter): Flow<List<CameraEventEntity>>

    fun getTypesList(): Flow<List<String>>
}
