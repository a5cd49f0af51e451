package com.zentarix.sdk.network.data.v5

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Reply of batches/{id}?op=POLL: "pending" or "done" with one result per call.
 */
data class PollBatchResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("results")
    val results: List<Any?>? = null,
    /** Every request of the batch has been run. */
    @SerializedName("all_done")
    val allDone: Boolean = false,
    /** Every request of the batch succeeded. */
    @SerializedName("all_ok")
    val allOk: Boolean = false,
    /** The reply bodies, in request order, as JSON. */
    @SerializedName("responses")
    val responses: List<JsonElement?>? = null,
)
