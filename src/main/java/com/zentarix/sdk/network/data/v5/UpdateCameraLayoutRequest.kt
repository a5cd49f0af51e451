package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of layouts/{id}?op=UPDATE: only the given parts change.
 */
data class UpdateCameraLayoutRequest(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("items")
    val items: List<CameraLayoutItem>? = null,
    @SerializedName("columns")
    val columns: Int? = null,
    @SerializedName("rows")
    val rows: Int? = null,
)
