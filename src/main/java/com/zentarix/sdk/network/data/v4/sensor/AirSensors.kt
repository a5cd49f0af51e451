package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * The air sensors of a camera (API v4 plugin "sensors").
 */
data class AirSensors(
    @SerializedName("temperature")
    val temperature: Double? = null,
    @SerializedName("humidity")
    val humidity: Double? = null,
    @SerializedName("co2")
    val co2: Double? = null,
    @SerializedName("alerts_enabled")
    val alertsEnabled: Boolean = false,
)
