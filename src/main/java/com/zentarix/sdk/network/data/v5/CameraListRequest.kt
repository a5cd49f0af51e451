package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras?op=FIND with a projection.
 */
data class CameraListRequest(
    @SerializedName("projection")
    val projection: Projection? = null,
    @SerializedName("skip")
    val skip: Int? = null,
    @SerializedName("limit")
    val limit: Int? = null,
)
