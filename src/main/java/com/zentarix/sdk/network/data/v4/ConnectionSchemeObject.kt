package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * How a camera model connects.
 */
data class ConnectionSchemeObject(
    @SerializedName("id")
    val id: String,
    @SerializedName("scheme")
    val scheme: ConnectionScheme? = null,
    @SerializedName("description")
    val description: String? = null,
)
