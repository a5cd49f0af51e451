package db.eventtype

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.kt.awaitResult
import com.zentarix.sdk.network.data.v5.EventTypesRequest
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Event types: fetched from the cloud for the device language and kept in the event_types table,
 * which the screens observe.
 */
class EventsRepository(private val dao: EventTypeDao) {

    fun getEventTypes(language: String): Flow<List<EventType>> = dao.getEventTypesByLanguage(language)

    /** The event types in the device language. */
    fun observeEvents(): Flow<List<EventType>> = getEventTypes(Locale.getDefault().language)

    /** Loads the event types of the device language from the cloud and stores them in place of the old ones. */
    suspend fun fetchEventTypes() {
        val language = Locale.getDefault().language
        val types = createZentarixNetworkSdk().api5Service
            .getEventTypes(EventTypesRequest(language = language))
            .awaitResult()
        dao.saveAll(types.map { EventTypeEntity(it.type, language, it.name, it.template, it.color) })
    }
}
