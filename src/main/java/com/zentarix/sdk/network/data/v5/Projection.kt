package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Which fields a reply carries, as the API's projection: {"projection": {"id": 1, "name": 1, ...},
 * "include_others": false}; all fields when [fields] is null.
 */
data class Projection(
    @SerializedName("projection")
    val fields: Map<String, Any>?,
    @SerializedName("include_others")
    val includeOthers: Boolean = false,
)
