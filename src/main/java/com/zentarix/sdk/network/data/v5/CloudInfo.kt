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
    val idPrefix: String? = null,
    @SerializedName("uri")
    val uri: String? = null,
)
