package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * One call of a batch (batches?op=CREATE).
 */
data class BatchRequestItem(
    @SerializedName("method")
    val method: String = "POST",
    @SerializedName("path")
    val path: String,
    @SerializedName("body")
    val body: Any? = null,
)
