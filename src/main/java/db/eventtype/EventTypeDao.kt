package db.eventtype

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/** The event_types table: the names and colours of event types, per language. Implemented by EventTypeDao_Impl. */
@Dao
interface EventTypeDao {
    @Query("SELECT type, color, name, template FROM event_types WHERE language = :language")
    fun getEventTypesByLanguage(language: String): Flow<List<EventType>>

    /** Replaces all stored types with the given list, in one transaction. */
    @Transaction
    suspend fun saveAll(data: List<EventTypeEntity>) {
        deleteAll()
        insertAll(data)
    }

    @Query("DELETE FROM event_types")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(data: List<EventTypeEntity>)
}
