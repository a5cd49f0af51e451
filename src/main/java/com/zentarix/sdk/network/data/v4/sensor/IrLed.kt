package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * The infrared light mode (API v4 plugin "ir_led"): "on", "off" or "auto".
 */
data class IrLed(
    @SerializedName("mode")
    val mode: String,
)
