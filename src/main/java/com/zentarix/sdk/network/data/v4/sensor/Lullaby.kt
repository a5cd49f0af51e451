package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * The lullaby player (API v4 plugin "lullaby").
 */
data class Lullaby(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("song")
    val song: LullabySong? = null,
    @SerializedName("songs")
    val songs: List<LullabySong>? = null,
    @SerializedName("volume")
    val volume: Int? = null,
)
