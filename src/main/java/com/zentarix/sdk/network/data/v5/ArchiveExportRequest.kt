package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/archive?op=EXPORT (epoch seconds).
 */
data class ArchiveExportRequest(
    @SerializedName("start_time")
    val startTime: Long,
    @SerializedName("end_time")
    val endTime: Long,
    @SerializedName("name")
    val name: String? = null,
)
