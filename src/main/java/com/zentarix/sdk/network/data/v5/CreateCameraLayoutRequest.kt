package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of layouts?op=CREATE.
 */
data class CreateCameraLayoutRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("items")
    val items: List<CameraLayoutItem>,
    @SerializedName("columns")
    val columns: Int? = null,
    @SerializedName("rows")
    val rows: Int? = null,
)
