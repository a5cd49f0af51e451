package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/archive_calendar?op=GET for a range (epoch seconds).
 */
data class GetArchiveCalendarRequestDateRange(
    @SerializedName("start_time")
    val startTime: Long,
    @SerializedName("end_time")
    val endTime: Long,
    @SerializedName("timezone")
    val timezone: String? = null,
)
