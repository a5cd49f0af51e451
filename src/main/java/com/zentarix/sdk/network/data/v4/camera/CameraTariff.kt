package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/** The paid tariff a camera of the API v4 roster is on, with its monthly cost. */
data class CameraTariff(
    @SerializedName("id") val id: String? = null,
    @SerializedName("cost") val cost: Int = 0,
)
