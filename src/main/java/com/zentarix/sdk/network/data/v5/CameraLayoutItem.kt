package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A camera in a layout: its URI (see CameraUri) and its cell.
 */
data class CameraLayoutItem(
    @SerializedName("camera_uri")
    val value: String,
    @SerializedName("column")
    val column: Int,
    @SerializedName("row")
    val row: Int,
    @SerializedName("width")
    val width: Int = 1,
    @SerializedName("height")
    val height: Int = 1,
)
