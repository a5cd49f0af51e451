package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of layouts?op=FIND; all layouts of the user when owner_id is null.
 */
data class GetCameraLayoutsRequest(
    @SerializedName("owner_id")
    val ownerId: String? = null,
)
