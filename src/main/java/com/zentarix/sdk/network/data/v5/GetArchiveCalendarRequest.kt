package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/archive_calendar?op=GET for one month (month 1-12).
 */
data class GetArchiveCalendarRequest(
    @SerializedName("year")
    val year: Int,
    @SerializedName("month")
    val month: Int,
    @SerializedName("timezone")
    val timezone: String? = null,
)
