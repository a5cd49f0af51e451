package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A camera layout (a grid of cameras).
 */
data class CameraLayout(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("items")
    val items: List<CameraLayoutItem>? = null,
    @SerializedName("columns")
    val columns: Int? = null,
    @SerializedName("rows")
    val rows: Int? = null,
    @SerializedName("owner_id")
    val ownerId: String? = null,
)
