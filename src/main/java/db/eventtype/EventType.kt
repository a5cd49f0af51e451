package db.eventtype

/**
 * One event type as the events screens show it, read from the event_types table for one language:
 * its code (the "type" column), colour, name and message template.
 */
data class EventType(
    val code: String,
    val color: String,
    val name: String,
    val template: String,
) {
    /** The name shown in filter lists. */
    val title: String get() = name

    /** The name shown next to an event. */
    val displayName: String get() = name
}
