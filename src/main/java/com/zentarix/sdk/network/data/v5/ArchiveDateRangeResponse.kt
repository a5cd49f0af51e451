package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Reply of archive_calendar for a range: the start (epoch seconds, local midnight) of each day with records.
 */
data class ArchiveDateRangeResponse(
    @SerializedName("days")
    val days: List<Long>? = null,
) {
    /** Each day with records and its coverage; a listed day counts as 1 (it has records). */
    val calendar: List<Pair<Date, Int>>
        get() = days.orEmpty().map { Date(it * 1000) to 1 }
}
