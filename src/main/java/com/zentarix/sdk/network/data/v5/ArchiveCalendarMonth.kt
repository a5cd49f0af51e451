package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of archive_calendar for a month: the days (1-31) that have records.
 */
data class ArchiveCalendarMonth(
    @SerializedName("year")
    val year: Int? = null,
    @SerializedName("month")
    val month: Int? = null,
    @SerializedName("days")
    val days: List<Int>? = null,
    @SerializedName("dates")
    val dates: List<String>? = null,
)
