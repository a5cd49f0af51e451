package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of exported_records?op=FIND.
 */
data class ExportedRecordListRequest(
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("skip")
    val skip: Int? = null,
    @SerializedName("limit")
    val limit: Int? = null,
)
