package db.eventtype

/** An event type as the events screens show it: its code, display name, text template and colour. */
data class EventType(
    val type: String?,
    val color: String?,
    val name: String?,
    val template: String?,
) {
    val code: String get() = type.orEmpty()
    val displayName: String get() = name.orEmpty()
    val title: String get() = name.orEmpty()
}
