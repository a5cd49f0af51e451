package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/ptz?op=INVOKE: a move and/or a relative zoom step.
 */
data class PtzOptionsRequestBody(
    @SerializedName("direction")
    val direction: PtzMoveDirection? = null,
    @SerializedName("zoom")
    val zoom: Int? = null,
)
