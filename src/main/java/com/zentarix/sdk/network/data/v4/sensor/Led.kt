package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * The status light (API v4 plugin "led_switch").
 */
data class Led(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("color")
    val color: String? = null,
)
