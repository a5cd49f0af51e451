package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of archive_timeline?op=GET: the recorded intervals {"records": [{"start_time", "end_time"}]}.
 */
data class ArchiveRecordsList(
    @SerializedName("records")
    val records: List<ArchiveRecord>? = null,
)
