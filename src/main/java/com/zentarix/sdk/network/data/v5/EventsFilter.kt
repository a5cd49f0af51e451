package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.EventSource

/**
 * Body of events?op=FIND: time range, types, sources (cameras) and page size. Serializable, so
 * a screen can take it in its intent.
 */
data class EventsFilter(
    @SerializedName("start_date")
    val startDate: java.util.Date? = null,
    @SerializedName("end_date")
    val endDate: java.util.Date? = null,
    @SerializedName("limit")
    val limit: Int? = null,
    @SerializedName("event_types")
    val eventTypes: Set<String>? = null,
    @SerializedName("sources")
    val sources: List<EventSource>? = null,
    /** The language of the event descriptions, e.g. "en". */
    @SerializedName("locale")
    val locale: String? = null,
) : java.io.Serializable {
    companion object {
        /** The event types of camera tampering (covered, moved, defocused), in both spellings. */
        @JvmStatic
        val tamperingEvents: List<String> = listOf(
            "analytics/tampering/started",
            "analytics/tampering/finished",
            "camera-analytics-tampering",
        )
    }
}
