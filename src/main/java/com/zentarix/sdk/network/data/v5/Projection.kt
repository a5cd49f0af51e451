package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Which fields a reply carries: {"fields": [...], "include": true}; all fields when fields is null.
 */
data class Projection(
    @SerializedName("fields")
    val fields: List<String>? = null,
    @SerializedName("include")
    val include: Boolean = true,
)
