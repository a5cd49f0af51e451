package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of batches?op=CREATE: the batch to poll.
 */
data class BatchRequestResponse(
    @SerializedName("id")
    val id: String,
)
