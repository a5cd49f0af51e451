package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * A lullaby song.
 */
data class LullabySong(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
)
