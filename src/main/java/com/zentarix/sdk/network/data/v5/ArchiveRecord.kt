package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One recorded interval of a camera's archive (times as ISO-8601 text or epoch seconds).
 */
data class ArchiveRecord(
    @SerializedName("start_time")
    val startTime: Date,
    @SerializedName("end_time")
    val endTime: Date?,
)
