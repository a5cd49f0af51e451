package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A time interval in epoch seconds; the body of archive_timeline?op=GET.
 */
data class TimeInterval(
    @SerializedName("start_time")
    val startTime: Long,
    @SerializedName("end_time")
    val endTime: Long,
)
