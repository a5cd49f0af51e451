package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of archive_calendar for a range: the start (epoch seconds, local midnight) of each day with records.
 */
data class ArchiveDateRangeResponse(
    @SerializedName("days")
    val days: List<Long>? = null,
)
