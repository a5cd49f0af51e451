package db.eventtype

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.EventTypesRequest
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Event types: fetched from the cloud for the device language and kept in the events database,
 * which the screens observe.
 */
class EventsRepository(private val eventTypeDao: EventTypeDao) {

    private fun language(): String = Locale.getDefault().language

    /** The stored types in the device language; emits again whenever they are replaced. */
    fun observeEvents(): Flow<List<EventType>> = eventTypeDao.getEventTypesByLanguage(language())

    fun getEventTypes(language: String): Flow<List<EventType>> = eventTypeDao.getEventTypesByLanguage(language)

    /** Loads the types for the device language from the cloud and replaces the stored ones. */
    suspend fun fetchEventTypes() = withContext(Dispatchers.IO) {
        val language = language()
        // The request has no camera filter: the types of all the user's cameras, stored under the
        // device language. The API gives no template, so that stays empty.
        val types = createZentarixNetworkSdk().api5Service!!.getEventTypes(EventTypesRequest()).executeAsync()!!
        eventTypeDao.saveAll(types.map { model ->
            EventTypeEntity(
                type = model.code,
                language = language,
                name = model.name.orEmpty(),
                template = "",
                color = model.color,
            )
        })
    }
}
