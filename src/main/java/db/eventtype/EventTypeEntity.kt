package db.eventtype

import androidx.room.Entity

/**
 * A row of event_types: one event type in one language (the key is type and language).
 */
@Entity(tableName = "event_types", primaryKeys = ["type", "language"])
data class EventTypeEntity(
    val type: String,
    val language: String,
    val name: String,
    val template: String,
    val color: String,
)
