package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A cloud the user may sign in to (customer_clouds?op=FIND): its id and API hosts.
 */
data class CloudInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("api4_host")
    val api4Host: String,
    @SerializedName("api5_host")
    val api5Host: String? = null,
    @SerializedName("id_prefix")
    private val idPrefixText: String? = null,
    @SerializedName("uri")
    val uri: String? = null,
) {
    /** The number that starts this cloud's ids; 0 when it has none ("id_prefix" may be "" or a number). */
    val idPrefix: Int get() = idPrefixText?.toIntOrNull() ?: 0
}
