package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * The tariffs available per camera (by short id).
 */
data class TariffsCamerasList(
    @SerializedName("items")
    val items: Map<String, List<Map<String, Any?>>>? = null,
)
