package db.eventtype

import androidx.room.Entity

/** A row of event_types: one event type's name, text template and colour in one language. */
@Entity(tableName = "event_types", primaryKeys = ["type", "language"])
data class EventTypeEntity(
    val type: String,
    val language: String,
    val name: String,
    val template: String,
    val color: String,
)
