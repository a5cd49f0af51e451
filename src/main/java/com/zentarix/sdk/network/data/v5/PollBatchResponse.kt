package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of batches/{id}?op=POLL: "pending" or "done" with one result per call.
 */
data class PollBatchResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("results")
    val results: List<Any?>? = null,
)
