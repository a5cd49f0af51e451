package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * The tariffs a camera can get.
 */
data class TariffsList(
    @SerializedName("items")
    val items: List<Map<String, Any?>>? = null,
)
